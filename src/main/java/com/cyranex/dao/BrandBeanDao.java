/*
 * Writes brand entries into a local SQLite table named brand and reads them back. Each method
 * opens its own database handle from the helper and keeps it in a shared field.
 */
package com.cyranex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyranex.bean.BrandBean;
import com.cyranex.db.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class BrandBeanDao {
	private SqliteHelper helper;
	private SQLiteDatabase database;
	public  BrandBeanDao(Context context){
		helper=new SqliteHelper(context);
	}
	/**
	 * Maps id to _id, shorthand to letter and picture to picture; name and pid are not written.
	 * SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected, and the handle
	 * is closed after every call.
	 */
	public void insert(BrandBean.BrandBean1.BrandBean2 bean){
		database=helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("_id", bean.id);
		values.put("letter", bean.shorthand);
		values.put("picture", bean.picture);
		database.insert("brand", null, values);
		database.close();
	}
	public List<BrandBean.BrandBean1.BrandBean2> findall(){
		database=helper.getReadableDatabase();
		List<BrandBean.BrandBean1.BrandBean2> list=new ArrayList<BrandBean.BrandBean1.BrandBean2>();
		String sql="select * from brand";
		
		database.rawQuery(sql, null);
		return list;
	}
	
}
