package com.dorbevel.sqlitedb;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

/**
 * Static holder for one shared database helper. InitDB must run before AddBookMarkRecordSet,
 * because dbHelper starts as null.
 */
public class DBhelper {
	
	
	public static MySQLiteOpenHelper dbHelper = null;
	private static int version = 1;
	public static String[] tables ={
		"t_pccwWiFiHotspotDB"
	};
	/**
	 * fieldNames and fieldTypes are parallel. Row i describes tables[i], and entry j of each row
	 * pairs a column name with its type, so both rows must keep the same length and order.
	 */
	private static String[][] fieldNames = {
		{
			"f_id","f_sid","f_equip_id", "f_map_x", "f_map_y", "f_groupname", "f_servicehr", "f_eng_location", "f_chi_location", "f_eng_address", "f_chi_address", "f_bsn","f_eng_region", "f_chi_region", "f_region_code", "f_eng_district","f_chi_district", "f_district_code", "f_chi_category1", "f_eng_category1", "f_category1_code", "f_eng_category2", "f_chi_category2", "f_category2","f_eng_status", "f_chi_status", "f_show", "f_Ready", "f_Distance"
		}
	};
	private static String[][] fieldTypes = {
		{ 
			"INTEGER PRIMARY KEY AUTOINCREMENT", "text","text", "text" ,"text", "text", "text", "text", "text", "text", "text", "text", "text", "text","text", "text", "text", "text", "text", "text", "text", "text", "text", "text", "text", "text", "text", "text", "text"
		}

	};

	/** InitDB
	 * @param c
	 */
	public static void InitDB(Context c){
		// Replaces any earlier helper. The table layout comes from the three arrays above, and
		// version stays at 1.
		dbHelper = new MySQLiteOpenHelper(c,  "mydb", null, version,
											tables, fieldNames, fieldTypes);
	}


	/** Add BookMarked Record, looked up by f_equip_id
	 * @param desFieldNames
	 * @param fileFieldValues
	 * @param searchField (not used)
	 * @param searchFieldValues
	 * @return true if the record was inserted, false if it already existed
	 */
	public static boolean AddBookMarkRecordSet(String[] desFieldNames,String[] fileFieldValues,int searchField,String[] searchFieldValues){
		boolean b_RetVal = true;
		
		String strResult = "";
		
		// Only column 0 of each row is read below, so desFieldNames must name at least one column.
		Cursor cur = dbHelper.select(
				DBhelper.tables[0], // String table
				desFieldNames, // String[] yourColNames,
				"f_equip_id=?", //String whereCond,
				searchFieldValues, //String[] whereArgs,
				null, //String groupBy,
				null, //String having,
				null
				);

		while(cur.moveToNext()){
			strResult += cur.getString(0)+"\n";
		}
		cur.close();
		
		if(strResult=="")//no record, insert the data
		{
			// Same columns as fieldNames minus f_id, which the AUTOINCREMENT key fills itself.
			// fileFieldValues must hold 28 values in exactly this order.
			String[] dbFileds = {
					"f_sid","f_equip_id", "f_map_x", "f_map_y", "f_groupname", "f_servicehr", "f_eng_location", "f_chi_location", "f_eng_address", "f_chi_address", "f_bsn","f_eng_region", "f_chi_region", "f_region_code", "f_eng_district","f_chi_district", "f_district_code", "f_chi_category1", "f_eng_category1", "f_category1_code", "f_eng_category2", "f_chi_category2", "f_category2","f_eng_status", "f_chi_status", "f_show", "f_Ready", "f_Distance"	
			};

			String[] dbFileValues = fileFieldValues;
			long result = dbHelper.insert(DBhelper.tables[0], // String table
					dbFileds, // String[] yourColNames,
					dbFileValues);// String[] yourColValues)
			Log.d("SQLite",String.valueOf(result), null);
		}else{
			// A row with this f_equip_id already exists, so nothing is written and the caller gets
			// false.
			b_RetVal = false;
		}
		
		return b_RetVal;
	}

	
}
