/*
 * Opens a local SQLite database and creates its brand table, which holds an id, a letter and a
 * picture column.
 */
package com.cyranex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper{
	public SqliteHelper(Context context) {
		// The null cursor factory means the default is used, and version 1 makes onCreate run only
		// when the database file is first created.
		super(context, "sld.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// 创建表
		String sql = "create table brand( " +
				"_id integer primary key autoincrement, " +
				"letter varchar(30), " +
				"picture varchar(30))";
		sqLiteDatabase.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}
}
