/*
 * Holds site records column by column: twenty-seven string lists plus one Integer list for
 * Distance, where one record is the set of entries at a shared index. MyXMLHandler creates a new
 * instance when it meets a root element. At each closing tag it recognizes, it appends that
 * element's text to the matching list through the setters here, so entries arrive in document
 * order. Columns stay aligned only when every record in the input supplies every element once.
 * Getters return the live lists, and there is no method to clear them, so a reload needs a new
 * instance.
 */
package com.obmemex.dataset;

import java.util.ArrayList;

public class SitesList {


    /**
     * Filled from the id element; each list below is named after the element whose text it
     * receives, except Distance, which the handler never fills.
     */
    private ArrayList<String> id;
    private ArrayList<String> equip_id;
    private ArrayList<String> map_x;
    private ArrayList<String> map_y;

    private ArrayList<String> groupname;
    private ArrayList<String> servicehr;
    private ArrayList<String> eng_location;
    private ArrayList<String> chi_location;
    private ArrayList<String> eng_address;
    private ArrayList<String> chi_address;
    private ArrayList<String> bsn;
    private ArrayList<String> eng_region;
    private ArrayList<String> chi_region;
    private ArrayList<String> region_code;
    private ArrayList<String> eng_district;
    private ArrayList<String> chi_district;
    private ArrayList<String> district_code;
    private ArrayList<String> chi_category1;
    private ArrayList<String> eng_category1;
    private ArrayList<String> category1_code;
    private ArrayList<String> eng_category2;
    private ArrayList<String> chi_category2;
    private ArrayList<String> category2;
    private ArrayList<String> eng_status;
    private ArrayList<String> chi_status;
    private ArrayList<String> shows;
    private ArrayList<String> Ready;

    /**
     * Not set by MyXMLHandler, so after parsing it stays empty until callers add distances with
     * setDistance; it can then be shorter than the other columns.
     */
    private ArrayList<Integer> Distance;


    /**
     * All twenty-eight lists are created up front so the handler can append to any column without
     * a null check.
     */
    public SitesList() {
        id = new ArrayList<String>();
        equip_id = new ArrayList<String>();
        map_x = new ArrayList<String>();
        map_y = new ArrayList<String>();

        groupname = new ArrayList<String>();
        servicehr = new ArrayList<String>();
        eng_location = new ArrayList<String>();
        chi_location = new ArrayList<String>();
        eng_address = new ArrayList<String>();
        chi_address = new ArrayList<String>();
        bsn = new ArrayList<String>();
        eng_region = new ArrayList<String>();
        chi_region = new ArrayList<String>();
        region_code = new ArrayList<String>();
        eng_district = new ArrayList<String>();
        chi_district = new ArrayList<String>();
        district_code = new ArrayList<String>();
        chi_category1 = new ArrayList<String>();
        eng_category1 = new ArrayList<String>();
        category1_code = new ArrayList<String>();
        eng_category2 = new ArrayList<String>();
        chi_category2 = new ArrayList<String>();
        category2 = new ArrayList<String>();
        eng_status = new ArrayList<String>();
        chi_status = new ArrayList<String>();
        shows = new ArrayList<String>();
        Ready = new ArrayList<String>();
        Distance = new ArrayList<Integer>();
    }


    public ArrayList<String> getId() {
        return id;
    }


    /**
     * Appends rather than overwrites; for input with three site records, each carrying an id, the
     * list ends as three entries at indices 0 to 2.
     */
    public void setId(String value) {
        this.id.add(value);
    }

    public ArrayList<String> getEquip_id() {
        return equip_id;
    }


    public void setEquip_id(String value) {
        this.equip_id.add(value);
    }

    public ArrayList<String> getMap_x() {
        return map_x;
    }


    /**
     * Coordinates arrive as element text and are stored unparsed; an empty element is stored as an
     * empty string, since the handler resets its text at each start tag.
     */
    public void setMap_x(String value) {
        this.map_x.add(value);
    }


    public ArrayList<String> getMap_y() {
        return map_y;
    }


    public void setMap_y(String value) {
        this.map_y.add(value);
    }

    public ArrayList<String> getGroupname() {
        return groupname;
    }


    public void setGroupname(String value) {
        this.groupname.add(value);
    }

    public ArrayList<String> getServicehr() {
        return servicehr;
    }


    public void setServicehr(String value) {
        this.servicehr.add(value);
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

    public ArrayList<String> getBsn() {
        return bsn;
    }


    public void setBsn(String value) {
        this.bsn.add(value);
    }

    public ArrayList<String> getEng_region() {
        return eng_region;
    }


    public void setEng_region(String value) {
        this.eng_region.add(value);
    }


    public ArrayList<String> getChi_region() {
        return chi_region;
    }


    public void setChi_region(String value) {
        this.chi_region.add(value);
    }

    public ArrayList<String> getRegion_code() {
        return region_code;
    }


    public void setRegion_code(String value) {
        this.region_code.add(value);
    }

    public ArrayList<String> getEng_district() {
        return eng_district;
    }


    public void setEng_district(String value) {
        this.eng_district.add(value);
    }


    public ArrayList<String> getChi_district() {
        return chi_district;
    }


    public void setChi_district(String value) {
        this.chi_district.add(value);
    }

    public ArrayList<String> getDistrict_code() {
        return district_code;
    }


    public void setDistrict_code(String value) {
        this.district_code.add(value);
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

    public ArrayList<String> getCategory1_code() {
        return category1_code;
    }


    public void setCategory1_code(String value) {
        this.category1_code.add(value);
    }

    public ArrayList<String> getChi_category2() {
        return chi_category2;
    }


    public void setChi_category2(String value) {
        this.chi_category2.add(value);
    }

    public ArrayList<String> getEng_category2() {
        return eng_category2;
    }


    public void setEng_category2(String value) {
        this.eng_category2.add(value);
    }

    public ArrayList<String> getCategory2() {
        return category2;
    }


    public void setCategory2(String value) {
        this.category2.add(value);
    }

    public ArrayList<String> getEng_status() {
        return eng_status;
    }


    public void setEng_status(String value) {
        this.eng_status.add(value);
    }

    public ArrayList<String> getChi_status() {
        return chi_status;
    }


    public void setChi_status(String value) {
        this.chi_status.add(value);
    }


    public ArrayList<String> getShows() {
        return shows;
    }


    public void setShows(String value) {
        this.shows.add(value);
    }

    public ArrayList<String> getReady() {
        return Ready;
    }


    /**
     * Receives the Ready element's text; the handler matches the name ignoring case, so ready or
     * READY land here as well.
     */
    public void setReady(String sReady) {
        this.Ready.add(sReady);
    }


    /**
     * Returns the live list; sorting or editing it through this reference reorders only Distance,
     * not the matching string columns.
     */
    public ArrayList<Integer> getDistance() {
        return Distance;
    }


    /**
     * Appends one Integer; nothing here ties it to a particular site, so callers must add
     * distances in the same order as the sites to keep index i meaningful.
     */
    public void setDistance(Integer distance) {

        Distance.add(distance);
    }


}
