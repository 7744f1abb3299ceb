/*
 * Holds search results column by column, one list per field, where a result is the set of entries
 * at one index across all fifteen lists. Setters append and getters return the live lists, so
 * callers fill one result by calling every setter once in turn and read it back by index. Distance
 * is the only numeric column and holds Integer values. clearArrayList resets all columns together.
 */
package com.obmemex.dataset;

import java.util.ArrayList;

public class SearchList {
	private ArrayList<String> id;
	private ArrayList<String> map_x;
	private ArrayList<String> map_y;
	private ArrayList<String> eng_location ;
	private ArrayList<String> chi_location;
	private ArrayList<String> eng_address;
	private ArrayList<String> chi_address ;
	/**
	 * Integer rather than String, so it can be compared numerically without parsing; a null passed
	 * to setDistance is stored as is.
	 */
	private ArrayList<Integer> Distance;
	private ArrayList<String> rowID;			

    private ArrayList<String> category1_code;
    private ArrayList<String> district_code;
	private ArrayList<String> region_code;
    private ArrayList<String> servicehr;
    private ArrayList<String> chi_category1;
    private ArrayList<String> eng_category1;
	

	
	/**
	 * All fifteen lists are created here, so no getter returns null and a fresh instance reports
	 * size zero everywhere.
	 */
	public SearchList(){
		id = new ArrayList<String>();
		map_x = new ArrayList<String>();
		map_y = new ArrayList<String>();
		eng_location = new ArrayList<String>();
		chi_location = new ArrayList<String>();
		eng_address = new ArrayList<String>();
		chi_address = new ArrayList<String>();
		Distance = new ArrayList<Integer>();
        rowID = new ArrayList<String>();

        category1_code = new ArrayList<String>();
        district_code = new ArrayList<String>();
        region_code = new ArrayList<String>();
		servicehr = new ArrayList<String>();
		chi_category1 = new ArrayList<String>();
		eng_category1 = new ArrayList<String>();

	}
	

	public ArrayList<String> getId() {
		return id;
	}


	public void setId(String value) {
		this.id.add(value);
	}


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

    public ArrayList<String> getRowID() {
        return rowID;
    }

    public void setRowID(String value) {
        this.rowID.add(value);
    }

    public ArrayList<String> getCategory1_code() {
        return category1_code;
    }


    public void setCategory1_code(String value) {
        this.category1_code.add(value);
    }

    public ArrayList<Integer> getDistance() {
		return Distance;
	}


	/**
	 * Appends one distance; keep it in step with the other columns so that index i refers to the
	 * same result everywhere.
	 */
	public void setDistance(Integer distance) {

		Distance.add(distance);
	}

    public ArrayList<String> getDistrict_code() {
        return district_code;
    }


    public void setDistrict_code(String value) {
        this.district_code.add(value);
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
	 * Empties all fifteen lists, Distance and rowID included, so lists already handed out by
	 * getters are emptied too rather than replaced.
	 */
	public void clearArrayList(){
		id.clear();
		map_x.clear();
		map_y.clear();
		eng_location.clear();
		chi_location.clear();
		eng_address.clear();
		chi_address.clear();
		Distance.clear();
        rowID.clear();

        category1_code.clear();
        district_code.clear();
        region_code.clear();
		servicehr.clear();
		chi_category1.clear();
		eng_category1.clear();
	}
	
	
}
