/*
 * Creates the app's SQLite database with three tables: songs in musiclistinfo, lists in mylistinfo
 * and order entries in musiclistorder. Each table is keyed by an autoincrement _id, and all other
 * columns are text.
 */
package com.ralsadex.kwktv.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;//创建时版本号为1
    public static final String DATABASE_NAME = "kwktv2.db";
    public static final String MUSICLIST_TABLE = "musiclistinfo";
    public static final String MYLIST_TABLE = "mylistinfo";
    public static final String MUSICORDER_TABLE = "musiclistorder";

    private static final String CREATE_MUSICORDER_LIB = "CREATE TABLE "
            + MUSICORDER_TABLE + " (" + "_id" + " integer primary key autoincrement" + ","
            + "ORDERID" + " text" + ","
            + "ORDERUNM" + " text" + ")";

    private static final String CREATE_MUSICLIST_LIB = "CREATE TABLE "
            + MUSICLIST_TABLE + " (" + "_id" + " integer primary key autoincrement" + ","
            + "MUSICID" + " text" + ","
            + "MUSIC_NAME" + " text" + ","
            + "ARTIST" + " text" + ","
            + "ALBUM" + " text"  + ","
            + "LISTID" + " text"  + ")";

   
    private static final String CREATE_MYLIST_LIB = "CREATE TABLE "
        + MYLIST_TABLE + " (" + "_id" + " integer primary key autoincrement" + ","
        + "LISTID" + " text" + ","
        + "LISTNAME" + " text" + ","
        + "LISTTYPE" + " text" + ")";    
 

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist. musiclistinfo and mylistinfo both
        // have a LISTID column, but no foreign key ties them together.
        db.execSQL(CREATE_MUSICLIST_LIB);
        db.execSQL(CREATE_MYLIST_LIB); 
        db.execSQL(CREATE_MUSICORDER_LIB);
        
    }//将表创建好了

    /**
     * Raising DATABASE_VERSION makes this run, and it changes nothing, so existing tables keep
     * their old schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
