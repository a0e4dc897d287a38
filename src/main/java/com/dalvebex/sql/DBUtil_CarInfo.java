/*
 * Wraps the carinfo SQLite table for one Context. Each method gets a database from the shared
 * SQLiteDBHelper, runs one insert, update, query or delete, and closes the database before
 * returning. Updates, lookups and deletes are keyed on the carcph column. Writes map CarInfo
 * fields by column name, while reads map columns 1 to 5 (after _id) by position. closeAll releases
 * the helper and sets it to null, so any later call on the same instance throws
 * NullPointerException.
 */
package com.dalvebex.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvebex.entity.CarInfo;
import com.dalvebex.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class DBUtil_CarInfo
{
	private SQLiteDBHelper dbHelper = null;
	
	//工具类
	private UtilTools ut = new UtilTools();
	
	/**
	 * 构造函数
	 * @param context 用于获得Context,为了可以创建dbHelper
	 */
	public DBUtil_CarInfo(Context context)
	{
		dbHelper = new SQLiteDBHelper(context);
	}
	
	//添加数据
	public void addData(CarInfo carinfo)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		//添加操作
		ContentValues values = new ContentValues();
		values.put("carcph", carinfo.getCarcph());
		values.put("carcjh", carinfo.getCarcjh());
		values.put("carfdj", carinfo.getCarfdj());
		values.put("carclx", carinfo.getCarclx());
		values.put("cartime", carinfo.getCartime());
		
		// The table has no uniqueness constraint on carcph, so inserting a number that is already
		// stored adds a second row. isExistData can be checked before inserting.
		db.insert(SQLiteDBHelper.TABLE1, null, values);
			
		db.close();
	}
	
	//更新操作
	public void updateData(CarInfo carinfo,String ccph)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("carcph", carinfo.getCarcph());
		values.put("carcjh", carinfo.getCarcjh());
		values.put("carfdj", carinfo.getCarfdj());
		values.put("carclx", carinfo.getCarclx());
		values.put("cartime", carinfo.getCartime());
		// Every row whose carcph equals ccph is overwritten, including the carcph value itself, so
		// a different number in carinfo renames those rows. If ccph matches no row, nothing
		// changes.
		db.update(SQLiteDBHelper.TABLE1, values, "carcph=? ", new String[]{ccph});
		
		db.close();
	}
	
	//更新操作(不更新发动机号)
	public void updateData2(CarInfo carinfo,String ccph)
	{
		// Matches updateData except that carfdj is never put into values, so the stored engine
		// column keeps its old value.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("carcph", carinfo.getCarcph());
		values.put("carcjh", carinfo.getCarcjh());
		values.put("carclx", carinfo.getCarclx());
		values.put("cartime", carinfo.getCartime());
		db.update(SQLiteDBHelper.TABLE1, values, "carcph=? ", new String[]{ccph});
		
		db.close();
	}
	
	//判断数据是否存在
	public boolean isExistData(String ccph)
	{		
		boolean Result = false;
		int id = -1;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		//查询获得游标
		Cursor cursor = db.query(SQLiteDBHelper.TABLE1,new String[]{"_id"}, "carcph=?" , 
								new String[]{ccph}, null, null, null);
		if(cursor != null)
		{
			// With duplicate rows the loop keeps the last _id. Only whether any row was found
			// matters here.
			while(cursor.moveToNext())
			{
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		db.close();
		
		// _id is autoincrement and starts at 1, so -1 remains only when no row matched.
		if(id != -1 )
			return true;
		else 
			return Result;
	}
	
	public List<CarInfo> getCarInfoList()
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<CarInfo> list = new ArrayList<CarInfo>();
		// Passing null for the columns selects all six, so the indexes 1 to 5 below depend on the
		// column order in SQLiteDBHelper.onCreate. Rows come back with the largest cartime first,
		// compared as text.
		Cursor cursor = db.query(SQLiteDBHelper.TABLE1, null, null, null, null, null, "cartime desc");
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				CarInfo carinfo = new CarInfo();
				carinfo.setCarcph(cursor.getString(1));
				carinfo.setCarcjh(cursor.getString(2));
				carinfo.setCarfdj(cursor.getString(3));
				carinfo.setCarclx(cursor.getString(4));
				carinfo.setCartime(cursor.getString(5));
				
				list.add(carinfo);
			}
			cursor.close();
		}
		
		db.close();
		return list;
	}
	
	public CarInfo getInfoByCph(String Cph)
	{
		CarInfo carinfo = null;
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	Cursor cursor = db.query(SQLiteDBHelper.TABLE1, null, "carcph=? " , new String[]{Cph}, null,
									  null, "cartime desc");
    	if(cursor != null)
    	{
    		// With duplicate plates each row overwrites carinfo, so the last row in
    		// cartime-descending order (the oldest) is returned. Null is returned when no row
    		// matched.
    		while(cursor.moveToNext())
    		{	
    			carinfo = new CarInfo();
    			carinfo.setCarcph(cursor.getString(1));
    			carinfo.setCarcjh(cursor.getString(2));
    			carinfo.setCarfdj(cursor.getString(3));
    			carinfo.setCarclx(cursor.getString(4));
    			carinfo.setCartime(cursor.getString(5));
    		}
    		cursor.close();
    	}
    	
    	db.close();
    	return carinfo;
	}
	
	public void deleteData(String ccph)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(SQLiteDBHelper.TABLE1, "carcph=? ", new String[]{ccph});
		
		db.close();
	}
	
	public void setCarTime(String cph)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();	  	
		ContentValues values=new ContentValues();
		// Replaces only cartime, using the string from ut.getAllTime(). getCarInfoList sorts by
		// this value.
		values.put("cartime", ut.getAllTime());
		
		db.update(SQLiteDBHelper.TABLE1, values, "carcph=? ", new String[]{cph});
		db.close();
	}
	
	public void setCarFdj(String cph,String fdj)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();	  	
		ContentValues values=new ContentValues();
		values.put("carfdj", fdj);
		
		db.update(SQLiteDBHelper.TABLE1, values, "carcph=? ", new String[]{cph});
		db.close();
	}
	
	//关闭
	public void closeAll()
	{
		// The null check makes a second call do nothing.
		if(dbHelper != null)
		{
			dbHelper.close();
			dbHelper = null;
		}
	}    
	
}
