/*
 * Opens the app's SQLite database and defines its three tables: songs in lists, named user lists
 * and song orders. When the database is first created, onCreate builds all three tables and fills
 * the song table with twelve starting rows, all in list '0'. The version is fixed at 1 and
 * onUpgrade does nothing, so an existing database keeps its schema and data as they are.
 */
package com.ralsadex.kwktv.kwktv1.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库，创建表格
 * 
 * */

public class DBHelper extends SQLiteOpenHelper {
	public static final String MUSICLIST_TABLE = "musiclistinfo";
	public static final String MYLIST_TABLE = "mylistinfo";
	public static final String MUSICORDER_TABLE = "musiclistorder";
	public static final String DATABASE_NAME = "kwktv.db";
	public static final int DATABASE_VERSION = 1;

	/**
	 * Every column except the auto-increment _id is text, including LISTID, so list ids are stored
	 * and compared as strings.
	 */
	private static final String CREATE_MUSICLIST_LIB = "CREATE TABLE "
			+ MUSICLIST_TABLE + " (_id integer primary key autoincrement,"
			+ "MUSICID" + " text," + "MUSIC_NAME" + " text," + "ARTIST"
			+ " text," + "ALBUM" + " text," + "LISTID" + " text)";

	private static final String CREATE_MYLIST_LIB = "CREATE TABLE "
			+ MYLIST_TABLE + " (_id integer primary key autoincrement,"
			+ "LISTID" + " text," + "LISTNAME" + " text," + "LISTTYPE"
			+ " text)";

	/**
	 * The column is spelled ORDERUNM; any query against this table must use that exact name.
	 */
	private static final String CREATE_MUSICORDER_LIB = "CREATE TABLE "
			+ MUSICORDER_TABLE + " (_id integer primary key autoincrement,"
			+ "ORDERID" + " text," + "ORDERUNM" + " text)";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called only when the database file does not yet exist, so changing the seed rows or table
	 * definitions has no effect on installs that already have the database.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MUSICLIST_LIB);
		// These inserts name the table literally rather than through MUSICLIST_TABLE, so renaming
		// the constant also means editing each statement. Every seeded row has LISTID '0' and the
		// same album text.
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('4224909190_4011275602', '荷塘月色', '凤凰传奇','未知专辑','0');");
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('1534079923_3904170882', '自由飞翔', '凤凰传奇','未知专辑','0');");
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('2926453937_3712498756', '最炫民族风', '凤凰传奇','未知专辑','0');");
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('3512279335_3539250852', '滴答', '侃侃','未知专辑','0');");
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('973478840_2633448990', '爱你却要说分手', '冷漠','未知专辑','0');");
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('894172323_2072755030', '新贵妃醉酒', '李玉刚','未知专辑','0');");
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('1086642351_986702226', '爱情买卖', '慕容晓晓','未知专辑','0');");
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('1735325798_3654816721', '伤不起', '王麟','未知专辑','0');");
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('613090484_1443555046', '我的好兄弟', '小沈阳&高进','未知专辑','0');");
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('3010208582_1679954815', '爱情这杯酒谁喝都得醉', '闫旭','未知专辑','0');");
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('2253923826_126094022', '爱的供养', '杨幂','未知专辑','0');");
		db.execSQL("INSERT INTO musiclistinfo (MUSICID,MUSIC_NAME,ARTIST,ALBUM,LISTID) VALUES ('1858159302_893439008', '红尘情歌', '郑源&蒋珊蓓','未知专辑','0');");

		db.execSQL(CREATE_MYLIST_LIB);

		db.execSQL(CREATE_MUSICORDER_LIB);
	}

	/**
	 * Left empty, so raising DATABASE_VERSION would run this method and keep the old tables
	 * without creating or changing any of them.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
