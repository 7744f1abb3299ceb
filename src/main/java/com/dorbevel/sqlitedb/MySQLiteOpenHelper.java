/*
 * Builds the database from the table descriptions given at construction and offers thin query,
 * insert and delete wrappers over the writable database.
 */
package com.dorbevel.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper whose tables are described by parallel arrays: tables[i] has the columns
 * fieldNames[i] with the types fieldTypes[i]. Each call opens the database again, so the helper
 * keeps working after close().
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	private String[] tables;
	private String[][] fieldNames;
	private String[][] fieldTypes;

	public MySQLiteOpenHelper(Context context, String name, CursorFactory factory, int version,
			String[] tables, String[][] fieldNames, String[][] fieldTypes) {
		super(context, name, factory, version);
		this.tables = tables;
		this.fieldNames = fieldNames;
		this.fieldTypes = fieldTypes;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int i = 0; i < tables.length; i++) {
			// Example: table "t" with names {"a","b"} and types {"TEXT","INTEGER"} gives CREATE
			// TABLE t (a TEXT, b INTEGER); fieldTypes[i] must be at least as long as
			// fieldNames[i].
			StringBuilder sql = new StringBuilder("CREATE TABLE " + tables[i] + " (");
			for (int j = 0; j < fieldNames[i].length; j++) {
				if (j > 0)
					sql.append(", ");
				sql.append(fieldNames[i][j]).append(' ').append(fieldTypes[i][j]);
			}
			sql.append(")");
			db.execSQL(sql.toString());
		}
	}

	/**
	 * Does nothing, so a higher version number leaves the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * An empty where selects every row.
	 */
	public Cursor select(String table, String[] columns, String where, String[] whereArgs,
			String groupBy, String having, String orderBy) {
		// SQLiteDatabase.query takes a null selection as no WHERE clause.
		if (where != null && where.length() == 0)
			where = null;
		return getWritableDatabase().query(table, columns, where, whereArgs, groupBy, having, orderBy);
	}

	public long insert(String table, String[] columns, String[] values) {
		ContentValues cv = new ContentValues();
		// values[i] is put under columns[i] as a string value; values must be at least as long as
		// columns.
		for (int i = 0; i < columns.length; i++) {
			cv.put(columns[i], values[i]);
		}
		// Returns the new row id, or -1 when the insert fails.
		return getWritableDatabase().insert(table, null, cv);
	}

	public int delete(String table, String where, String[] whereArgs) {
		return getWritableDatabase().delete(table, where, whereArgs);
	}
}
