/*
 * Holds one search result as public string fields with no defaults, so every field is null until
 * assigned; coordinates stay strings.
 */
package com.obmemex.dataset;

public class SearchData {

    public String id;
    public String map_x;
    public String map_y;
    public String eng_location;
    public String chi_location;
    public String eng_address;
    public String chi_address;
    public String servicehr;
    public String rowID;
    public String chi_category1;
    public String eng_category1;
    public String category1_code;
    public String district_code;
    public String region_code;
		

}
