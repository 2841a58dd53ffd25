/*
 * Stores and reads saved lists, their songs and one play-order value in an SQLite database. The
 * tables are mylistinfo (one row per list), musiclistinfo (one row per song, tied to a list by
 * LISTID) and musiclistorder (one row, ORDERID 0). open() must run before any other method,
 * because it sets the database handle that every query uses; close() releases it. Rows are mapped
 * to MyList and MusicList objects by column position, so the table column order has to match the
 * indexes used here.
 */
package com.ralsadex.kwktv.mylist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralsadex.kwktv.common.DBHelper;
import com.ralsadex.kwktv.common.MusicList;
import com.ralsadex.kwktv.common.MusicListColumn;
import com.ralsadex.kwktv.common.MyList;
import com.ralsadex.kwktv.common.MyListColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyListHelper { 
	private DBHelper dbHelper; 
	private Context context;
	/**
	 * Null until open() is called, so any query made before open() throws a NullPointerException.
	 */
	private SQLiteDatabase newsDB; //数据库类
	
	public MyListHelper(Context context){ 
		this.context = context; 
	} 
  
	public MyListHelper open(){ 
		dbHelper = new DBHelper(context); 
		newsDB = dbHelper.getWritableDatabase(); 
		return this; 
	} 
 
	public void close(){
		// Does nothing if open() was never called, so calling it twice or without opening is
		// harmless.
		if(dbHelper!=null) dbHelper.close(); 
	} 

	/**
	 * 创建mylist 
	 */ 
	public long create_mylist(MyList mylistInfo){ 
		ContentValues initialValues = new ContentValues();
		initialValues.put("LISTID", mylistInfo.getLISTID());
		initialValues.put("LISTNAME", mylistInfo.getLISTNAME());
		initialValues.put("LISTTYPE", mylistInfo.getLISTTYPE());
		// Returns the new row id, or -1 if the insert fails.
		return newsDB.insert("mylistinfo", null, initialValues);
	}
	/**
	 * 创建 musiclist
	 */ 
	public long create_musiclist(MusicList mylistInfo){ 
		ContentValues initialValues = new ContentValues();
		initialValues.put("MUSICID", mylistInfo.getMUSICID());
		initialValues.put("MUSIC_NAME", mylistInfo.getMUSIC_NAME());
		initialValues.put("ARTIST", mylistInfo.getARTIST());
		initialValues.put("ALBUM", mylistInfo.getALBUM());
		initialValues.put("LISTID", mylistInfo.getLISTID());
		return newsDB.insert("musiclistinfo", null, initialValues);
	}
	   
	  /**
	   * 更新歌曲信息
	   */
   	public boolean update_MusicList(MusicList mylistInfo){

   		ContentValues contentValues = new ContentValues(); 
   		contentValues.put("MUSICID", mylistInfo.getMUSICID());
   		contentValues.put("MUSIC_NAME", mylistInfo.getMUSIC_NAME());
   		contentValues.put("ARTIST", mylistInfo.getARTIST());
   		contentValues.put("ALBUM", mylistInfo.getALBUM());
   		contentValues.put("LISTID", mylistInfo.getLISTID());
   		String where = "MUSICID=?";
		// Matches on MUSICID and writes the same MUSICID back, so the song's ID does not change.
		// Returns true when at least one row was updated; if several songs share the ID, all of
		// them are overwritten.
		return newsDB.update("musiclistinfo",contentValues, where, new String[]{ mylistInfo.getMUSICID() })>0;
    } 
  

  	  /**
  	   * 更新My信息
  	   */
     	public boolean update_MyList(MyList mylistInfo){
     		ContentValues contentValues = new ContentValues();
     		contentValues.put("LISTID", mylistInfo.getLISTID());
     		contentValues.put("LISTNAME", mylistInfo.getLISTNAME());
     		contentValues.put("LISTTYPE",mylistInfo.getLISTTYPE());
     		String where = "LISTID=?";
     		// Matches on LISTID, so the list's ID does not change. Returns true only if a matching
     		// row existed.
     		return newsDB.update("mylistinfo",contentValues, where, new String[]{ mylistInfo.getLISTID() })>0;
     	}
     	
     	
     	
     	
     	
     	public int getMusicOrder() {
 	        
 	    	int mOrder = 0;
 	        // Falls back to 0 when no ORDERID 0 row exists, for example before update_Order has
 	        // ever run.
 	        Cursor cursor = newsDB.rawQuery("SELECT * FROM musiclistorder WHERE ORDERID=0", null);
 	        if(cursor.getCount() > 0) {
 	        	cursor.moveToFirst();
 	        	// Reads the third column of the row by position. If the stored text is not a
 	        	// number, parseInt throws.
 	        	String str = cursor.getString(2);
 	        	Log.v("psm", "MusicOrderColumn()=== " + str);
 	        	mOrder = Integer.parseInt(str);
 			}
 	        return mOrder;
 	    }
     	
     	/**
    	   * 更新播放顺序
    	   */
      	public boolean update_Order(int mOrder){
      		ContentValues contentValues = new ContentValues();
      		contentValues.put("ORDERID", "0");
      		contentValues.put("ORDERUNM", mOrder+"");
              
             // Deletes before inserting so that only one ORDERID 0 row exists. getMusicOrder then
             // reads a single well-defined row.
             newsDB.delete("musiclistorder","ORDERID = 0", null);
  			return newsDB.insert("musiclistorder", null, contentValues) > 0;
      	}
     	
     	
     	
   	/**
   	 * 返回指定列表的音乐
   	 */	
  	public ArrayList<MusicList> getMusicLists(String id) {
 		ArrayList<MusicList> list = new ArrayList<MusicList>();
 		String[] selectionArgs = { id };
 		// Uses SELECT *, so the indexes below depend on the table's column order. Column 0 is
 		// skipped and columns 1 to 5 fill the fields.
 		Cursor cursor = newsDB.rawQuery("SELECT * FROM musiclistinfo WHERE LISTID=?",selectionArgs); 
 		// An empty result skips the loop and returns an empty list, never null.
 		if (cursor.getCount() > 0) {
 			cursor.moveToFirst();
 			while (!cursor.isAfterLast()) {
 				MusicList accessInfo = new MusicList();
 				accessInfo.setMUSICID(cursor.getString(1));
 				accessInfo.setMUSIC_NAME(cursor.getString(2));
 				accessInfo.setARTIST(cursor.getString(3));
 				accessInfo.setALBUM(cursor.getString(4));
 				accessInfo.setLISTID(cursor.getString(5));
 				list.add(accessInfo);
 				cursor.moveToNext();
 			}
 		}
 		cursor.close();
 		return list;
 	 }
  	
   	/**
   	 * 返回所有的音乐类表
   	 */	
  	public ArrayList<MusicList> getMusicLists() {
 		ArrayList<MusicList> list = new ArrayList<MusicList>();
 		// Same row mapping as the overload that takes an ID, but reads every list's songs through
 		// the MusicListColumn projection. The indexes are positions within that projection.
 		Cursor cursor = newsDB.query("musiclistinfo", MusicListColumn.PROJECTION, null, null, null, null, null);
 		if (cursor.getCount() > 0) {
 			cursor.moveToFirst();
 			while (!cursor.isAfterLast()) {
 				MusicList accessInfo = new MusicList();
 				accessInfo.setMUSICID(cursor.getString(1));
 				accessInfo.setMUSIC_NAME(cursor.getString(2));
 				accessInfo.setARTIST(cursor.getString(3));
 				accessInfo.setALBUM(cursor.getString(4));
 				accessInfo.setLISTID(cursor.getString(5));
 				list.add(accessInfo);
 				cursor.moveToNext();
 			}
 		}
 		cursor.close();
 		return list;
 	 }
  	

 	  /**
 	   * 返回所有的类表
 	   */
 	  	public ArrayList<MyList> getMyLists(){

 	  		ArrayList<MyList> list = new ArrayList<MyList>();
 			Cursor cursor = newsDB.query("mylistinfo", MyListColumn.PROJECTION, null, null, null, null, null);
 			if ( cursor.getCount()>0 ){
 				cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                	MyList accessInfo = new MyList();
                	accessInfo.setLISTID(cursor.getString(1));
                	// The name is read from index 3 and the type from index 2. That order is the
                	// reverse of the setters above, and it must match MyListColumn.PROJECTION.
                	accessInfo.setLISTNAME(cursor.getString(3));
                	accessInfo.setLISTTYPE(cursor.getString(2));
                	list.add(accessInfo);
                    cursor.moveToNext();
                }
 			}
 			cursor.close();
 			return list;
 		} 
  
	 	
	 	public ArrayList<MyList> getMyLists_nohave_2(){
	 		ArrayList<MyList> list = new ArrayList<MyList>(); 
	 		Cursor cursor = newsDB.query("mylistinfo", MyListColumn.PROJECTION, null, null, null, null, null);
			if ( cursor.getCount()>0 ){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					MyList accessInfo = new MyList();
					accessInfo.setLISTID(cursor.getString(1));
					accessInfo.setLISTNAME(cursor.getString(3));
					accessInfo.setLISTTYPE(cursor.getString(2));
					// Leaves out the lists with ID "2" and "3" and keeps all others in table
					// order.
					if(accessInfo.getLISTID().equals("2") ||accessInfo.getLISTID().equals("3") ){}else{list.add(accessInfo);}
                    cursor.moveToNext();
                }
			}
			cursor.close();
			return list;
	 	}
	 	
	 	
	 	public ArrayList<MyList> getMyLists_nohave(){
	 		ArrayList<MyList> list = new ArrayList<MyList>();
			Cursor cursor = newsDB.query("mylistinfo", MyListColumn.PROJECTION, null, null, null, null, null);
			if ( cursor.getCount()>0 ){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					MyList accessInfo = new MyList();
					accessInfo.setLISTID(cursor.getString(1));
					accessInfo.setLISTNAME(cursor.getString(3));
					accessInfo.setLISTTYPE(cursor.getString(2));
					// Like getMyLists_nohave_2, but leaves out only list "2".
					if(accessInfo.getLISTID().equals("2")){}else{list.add(accessInfo);}
					cursor.moveToNext();
                }
			}
			cursor.close();
			return list;
	 	}
	 	
	 	
	 	//分组查询
	 	public HashMap<String,String> musicgroupby(){
	 		
	 		HashMap<String, String> listmap = new HashMap<String, String>(); 
	 		String[] ListColumn = {"LISTID","count(*)"};
	 		// Groups songs by LISTID and returns a map from list ID to its row count as a string.
	 		// For example, three songs in list "1" and one song in list "4" give {"1":"3",
	 		// "4":"1"}. Lists with no songs have no entry.
	 		Cursor cursor = newsDB.query("musiclistinfo", ListColumn, null, null, "LISTID", null, null);
		 		if ( cursor.getCount()>0 ){
		 			cursor.moveToFirst();
		 			while(!cursor.isAfterLast()){
		 				listmap.put(cursor.getString(0),cursor.getString(1));
		 				cursor.moveToNext();
	                }
		 			
		 			return listmap;
	 		}else{
		 			return listmap;
		 		}
	 	} 	
	 	
    	/**
    	 * 按ID查询
    	 */  
    	public MusicList getMusicListInfo(String MusicID) {
    		MusicList accessInfo = null;
    		String where = "MUSICID=?";
    		// String.valueOf turns a null ID into the text "null", which is then matched
    		// literally.
    		Cursor cursor = newsDB.query("musiclistinfo", MusicListColumn.PROJECTION, where, new String[]{ String.valueOf(MusicID) }, null, null, null);
    		// Returns only the first matching row, or null when nothing matches.
    		if (cursor != null&&cursor.getCount()>0) {
    			cursor.moveToFirst();
    			accessInfo = new MusicList();
    			accessInfo.setMUSICID(cursor.getString(1));
    			accessInfo.setMUSIC_NAME(cursor.getString(2));
    			accessInfo.setARTIST(cursor.getString(3));
    			accessInfo.setALBUM(cursor.getString(4));
    			accessInfo.setLISTID(cursor.getString(5));
    		}
    		return accessInfo;
    	}
    	
	 	  /**
	 	   * 按ID查询
	 	   */  
	 	  public MyList getAccessInfo(String mylistID) {
	 	   MyList accessInfo = null;
	 	   String where = "LISTID=?";
	 	   Cursor cursor = newsDB.query("mylistinfo", MyListColumn.PROJECTION, where, new String[]{ String.valueOf(mylistID) }, null, null, null);
	 	   // Returns null when no list has this ID. If several lists share the ID, only the first
	 	   // is returned.
	 	   if (cursor != null &&cursor.getCount()>0) {
	 	    cursor.moveToFirst();
	 	    accessInfo = new MyList();
	 	    accessInfo.setLISTID(cursor.getString(1));
	 	   	accessInfo.setLISTNAME(cursor.getString(3));
	 	   	accessInfo.setLISTTYPE(cursor.getString(2));
	 	   	}
	 	   return accessInfo;
	 	  } 
	 	  
    	/**
    	 * 删除列表
    	 */
    	public boolean deleteMusicListbymusicID(String  musiclistID) {
    			// Removes every song row with this MUSICID, whichever list it is in.
    			int ret = newsDB.delete("musiclistinfo", "MUSICID=?", new String[]{ musiclistID }); 
    			return (ret > 0 );
    	} 
  
    	/**
	 	 * 删除列表
	 	 */
	 	public boolean deleteMusicListbylistID(String  listID) {
	 			// Clears all songs of one list but leaves the list's own mylistinfo row in place.
	 			int ret = newsDB.delete("musiclistinfo","LISTID=?", new String[]{ listID }); 
	 			return (ret > 0 );
	 	} 
		 	
	 	public void insertMusicPlayingList(List<MusicList> links) {

	 		for (int i=0;i<links.size();i++){
	 			MusicList mMusicList = links.get(i);
	 			// Each song is inserted on its own, not in one transaction, and the row ids
	 			// returned are ignored. A failed insert therefore goes unnoticed, while earlier
	 			// inserts stay in the table.
	 			create_musiclist(mMusicList);
	 		}
	 	}

	 	
	 	
	 	
	 	/**
		   * 删除列表
		   */
		  	public boolean deleteMusicListbylIDAndMusicID(String  listID,String musiclistID) {
		  		Log.v("psm", "listID="+listID);
		  			// Both conditions must match, so the same song stays in any other list that
		  			// holds it.
		  			int ret = newsDB.delete("musiclistinfo","LISTID=? and MUSICID=?",
		  					new String[]{ listID, musiclistID }); 
		  			return (ret > 0 );
		  	} 
	 	
		 /**
	   	  * 删除收藏夹  
	   	   */
	   	     public boolean deleteMyList(String  mylisttID) {
	   			// Removes only the list row. Its songs stay in musiclistinfo unless
	   			// deleteMusicListbylistID is also called.
	   			int ret = newsDB.delete("mylistinfo", "LISTID=?", new String[]{ mylisttID }); 
	   			return (ret > 0 );
	 	    } 
 
  
   	   
}
