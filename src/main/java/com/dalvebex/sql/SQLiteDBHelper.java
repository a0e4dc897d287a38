/*
 * Owns the one-table SQLite schema. It creates the carinfo table the first time the database is
 * opened. When the stored version is older than the requested one, it drops the table and
 * recreates it, losing every saved row.
 */
package com.dalvebex.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//继承SQLiteOpenHelper
public class SQLiteDBHelper extends SQLiteOpenHelper
{
	//数据库名
	private static final String DBNAME = "sqlite_db";
	
	//数据表
	public static final String TABLE1 = "carinfo";
	
	/**
	 * Raising this value makes existing databases run onUpgrade, which wipes the table.
	 */
	private static final int VERSION = 2;
	
	//数据库名固定为DBNAME,name与factory参数不使用
	public SQLiteDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version)
	{
		super(context, DBNAME, null, version);
	}
	
	public SQLiteDBHelper(Context context)
	{
		super(context, DBNAME, null, VERSION);
	}

	//创建table:此方法在数据库第一次创建时(即删除APP的数据或第一次安装)调用
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// This column order fixes the cursor indexes DBUtil_CarInfo reads: _id is 0, and carcph
		// through cartime are 1 to 5.
		String sql = "create table " + TABLE1 + " ("
		   	 	  +	"_id integer primary key autoincrement,"
		   	 	  + "carcph varchar(7),"
		   	 	  + "carcjh varchar(6),"
		   	 	  + "carfdj varchar(6),"
		   	 	  + "carclx varchar(2),"
		   	 	  + "cartime varchar(22)"
		   	 	  + ")";
		
		db.execSQL(sql);
	}

	//当数据库更新时,会调用此函数
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
		String sql = "DROP TABLE IF EXISTS " + TABLE1;
		db.execSQL(sql);
		
		this.onCreate(db);
	}

}
