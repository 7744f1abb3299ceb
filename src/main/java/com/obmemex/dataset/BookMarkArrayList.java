/*
 * Stores bookmark records column by column: each field has its own list of strings, and one record
 * is the set of entries at a single index across all fifteen lists. Each set method appends rather
 * than replaces, and each get method returns the live list, so a caller's edits change this
 * object. Records line up only if callers append to every list exactly once per record, in the
 * same order. clearArrayList empties all lists together so that a reload starts aligned.
 */
package com.obmemex.dataset;

import java.util.ArrayList;

public class BookMarkArrayList {
	//arrayList 0
	private ArrayList<String> fid;
	//arrayList 1
	private ArrayList<String> map_x;
	//arrayList 2
	private ArrayList<String> map_y;
	//arrayList 3
	private ArrayList<String> eng_location ;
	//arrayList 4
	private ArrayList<String> chi_location;
	//arrayList 5
	private ArrayList<String> eng_address;
	//arrayList 6
	private ArrayList<String> chi_address ;
	//arrayList 7
	private ArrayList<String> eng_District;
	//arrayList 8
	private ArrayList<String> chi_District;
	//arrayList 9
	private ArrayList<String> category1_code;
	//arrayList 10
	private ArrayList<String> district_code;
	//arrayList 11
	private ArrayList<String> region_code;
	//arrayList 12
	private ArrayList<String> servicehr;
	//arrayList 13
	private ArrayList<String> chi_category1;
	//arrayList 14
	private ArrayList<String> eng_category1;
	
	/**
	 * Every list starts empty, so no getter returns null, and a size of zero means there are no
	 * records.
	 */
	public BookMarkArrayList(){
		fid = new ArrayList<String>();
		map_x = new ArrayList<String>();
		map_y = new ArrayList<String>();
		eng_location = new ArrayList<String>();
		chi_location = new ArrayList<String>();
		eng_address = new ArrayList<String>();
		chi_address = new ArrayList<String>();
		eng_District = new ArrayList<String>();
		chi_District = new ArrayList<String>();
		category1_code = new ArrayList<String>();
		district_code = new ArrayList<String>();
		region_code = new ArrayList<String>();
		servicehr = new ArrayList<String>();
		chi_category1 = new ArrayList<String>();
		eng_category1 = new ArrayList<String>();
	
	}
	

	/**
	 * Returns the backing list itself; for the record at index i, read index i of each other
	 * getter as well.
	 */
	public ArrayList<String> getfId() {
		return fid;
	}


	/**
	 * Appends, so calling it twice for one record shifts every later fid by one index against the
	 * other lists.
	 */
	public void setfId(String value) {
		this.fid.add(value);
	}


	/**
	 * Coordinates are kept as the strings they were supplied in; callers must parse them before
	 * doing arithmetic.
	 */
	public ArrayList<String> getMap_x() {
		return map_x;
	}


	public void setMap_x(String value) {
		this.map_x.add(value);
	}


	public ArrayList<String> getMap_y() {
		return map_y;
	}


	public void setMap_y(String value) {
		this.map_y.add(value);
	}


	public ArrayList<String> getEng_location() {
		return eng_location;
	}


	public void setEng_location(String value) {
		this.eng_location.add(value);
	}


	public ArrayList<String> getChi_location() {
		return chi_location;
	}


	public void setChi_location(String value) {
		this.chi_location.add(value);
	}


	public ArrayList<String> getEng_address() {
		return eng_address;
	}


	public void setEng_address(String value) {
		this.eng_address.add(value);
	}


	public ArrayList<String> getChi_address() {
		return chi_address;
	}


	public void setChi_address(String value) {
		this.chi_address.add(value);
	}


	public ArrayList<String> getCategory1_code() {
		return category1_code;
	}


	public void setCategory1_code(String value) {
		this.category1_code.add(value);
	}


	public ArrayList<String> getEng_District() {
		return eng_District;
	}


	public void setEng_District(String value) {
		this.eng_District.add(value);
	}


	public ArrayList<String> getChi_District() {
		return chi_District;
	}


	public void setChi_District(String value) {
		this.chi_District.add(value);
	}


	public void setDistrict_code(String value) {
		this.district_code.add(value);
	}
	public ArrayList<String> getDistrict_code() {
		return district_code;
	}
	
	public ArrayList<String> getServicehr() {
		return servicehr;
	}


	public void setServicehr(String value) {
		this.servicehr.add(value);
	}
	
	public ArrayList<String> getRegion_code() {
		return region_code;
	}


	public void setRegion_code(String value) {
		this.region_code.add(value);
	}


	public ArrayList<String> getChi_category1() {
		return chi_category1;
	}


	public void setChi_category1(String value) {
		this.chi_category1.add(value);
	}


	public ArrayList<String> getEng_category1() {
		return eng_category1;
	}


	public void setEng_category1(String value) {
		this.eng_category1.add(value);
	}
		
	/**
	 * Clears every one of the fifteen lists, including district_code and region_code, so no column
	 * keeps entries from an earlier load; references already obtained from the getters stay valid
	 * but become empty.
	 */
	public void clearArrayList(){
		fid.clear();
		map_x.clear();
		map_y.clear();
		eng_location.clear();
		chi_location.clear();
		eng_address.clear();
		chi_address.clear();
		eng_District.clear();
		chi_District.clear();
		category1_code.clear();
		district_code.clear();	
		region_code.clear();	
		servicehr.clear();
		chi_category1.clear();
		eng_category1.clear();
	}
	
	
}
