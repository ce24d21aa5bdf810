/*
 * Looks up a city's item code and level flag in a private SQLite database. getLocation gets its
 * handle from openDatabase, which on the first open creates the table and loads the asset file in
 * one transaction, then marks the database as version 1. Each lookup runs one parameterised query
 * and closes the cursor and the database before it returns.
 */
package com.dallerio.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallerio.basic.bean.CommConfigLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Local city dictionary. On first use the table comm_config_location is filled from the shipped
 * file assets/comm_config_location.txt, one "item name,item code,level flag" line per city
 * (level flag 1 = municipality, 2 = city).
 */
public class SqLitDBUtil {

	private static final String DB_NAME = "location.db";
	private static final String DATA_FILE = "comm_config_location.txt";

	/**
	 * 根据城市名称查询地区编码, e.g. "杭州市" gives item code 330100, level flag 2; null when the
	 * city is not in the table.
	 */
	public static CommConfigLocation getLocation(String cityName, Context context) {
		if (cityName == null) {
			return null;
		}
		// Each call opens and closes its own handle; only the opening and the first fill are
		// serialised, by the synchronized openDatabase.
		SQLiteDatabase db = openDatabase(context);
		Cursor cursor = db.rawQuery("select item_code, level_flag from comm_config_location where item_name = ?",
				new String[] { cityName });
		CommConfigLocation location = null;
		// Only the first matching row is read; a name with no row leaves location null.
		if (cursor.moveToFirst()) {
			location = new CommConfigLocation();
			location.setItemCode(cursor.getString(0));
			location.setLevelFlag(cursor.getString(1));
		}
		cursor.close();
		db.close();
		return location;
	}

	private static synchronized SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// Version 0 means a new database: create and fill the table once.
		if (db.getVersion() == 0) {
			// On an IOException the transaction ends without success, so the table and rows roll
			// back and the version stays 0, and the next open tries again.
			db.beginTransaction();
			try {
				db.execSQL("create table comm_config_location (item_name text, item_code text, level_flag text)");
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_FILE), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// split drops trailing empty fields, so a line such as "name,code," gives two
					// fields and is skipped, like any line without exactly three.
					String[] item = line.trim().split(",");
					if (item.length == 3) {
						db.execSQL("insert into comm_config_location (item_name, item_code, level_flag) values (?, ?, ?)", item);
					}
				}
				reader.close();
				db.setVersion(1);
				db.setTransactionSuccessful();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return db;
	}
}
