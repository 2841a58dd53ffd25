/*
 * Wraps a SQLite database opened through DBHelper with create, read, update and delete calls for
 * two tables. The mylistinfo table holds one row per list, and musiclistinfo holds one row per
 * song with the LISTID of the list it belongs to. open() must run first, because it sets the
 * shared newsDB handle that every other method uses, and close() releases it. Reads turn cursor
 * rows into MyList or MusicList objects by column position, and musicgroupby() counts songs per
 * list. A row with ORDERID 0 in musiclistorder holds one saved number, which update_Order writes
 * and getMusicOrder reads.
 */
package com.ralsadex.kwktv.kwktv1.mylist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralsadex.kwktv.kwktv1.common.DBHelper;
import com.ralsadex.kwktv.kwktv1.common.MusicList;
import com.ralsadex.kwktv.kwktv1.common.MusicListColumn;
import com.ralsadex.kwktv.kwktv1.common.MyList;
import com.ralsadex.kwktv.kwktv1.common.MyListColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyListHelper {

	private Context context;
	private DBHelper dbHelper;
	/**
	 * Writable handle used by every query; it is null until open() runs, so calling any other
	 * method first throws NullPointerException.
	 */
	private SQLiteDatabase newsDB;

	public MyListHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns this so open() can be chained onto the constructor. Each call builds a new DBHelper,
	 * so a second open() without close() replaces the earlier helper.
	 */
	public MyListHelper open() {
		dbHelper = new DBHelper(context);
		newsDB = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * The fields keep their references after closing, so open() must be called again before any
	 * further query.
	 */
	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert.
	 */
	public long create_mylist(MyList mylistInfo) {
		ContentValues newValues = new ContentValues();
		newValues.put("LISTID", mylistInfo.getLISTID());
		newValues.put("LISTNAME", mylistInfo.getLISTNAME());
		newValues.put("LISTTYPE", mylistInfo.getLISTTYPE());
		return newsDB.insert("mylistinfo", null, newValues);
	}
	/**
	 * Ties the song to a list only through its LISTID; returns the row id, or -1 on failure.
	 */
	public long create_musiclist(MusicList mylistInfo) {
		ContentValues newValues = new ContentValues();
		newValues.put("MUSICID", mylistInfo.getMUSICID());
		newValues.put("MUSIC_NAME", mylistInfo.getMUSIC_NAME());
		newValues.put("ARTIST", mylistInfo.getARTIST());
		newValues.put("ALBUM", mylistInfo.getALBUM());
		newValues.put("LISTID", mylistInfo.getLISTID());
		return newsDB.insert("musiclistinfo", null, newValues);
	}

	public boolean update_MusicList(MusicList mylistInfo) {
		ContentValues updateValues = new ContentValues();
		updateValues.put("MUSICID", mylistInfo.getMUSICID());
		updateValues.put("MUSIC_NAME",
				mylistInfo.getMUSIC_NAME());
		updateValues.put("ARTIST", mylistInfo.getARTIST());
		updateValues.put("ALBUM", mylistInfo.getALBUM());
		updateValues.put("LISTID", mylistInfo.getLISTID());
		// A null MUSICID returns false before the database is touched, and the values built above
		// are discarded.
		if (mylistInfo.getMUSICID() == null) {
			return false;
		}
		// Matches by MUSICID alone, so every row with that id is rewritten, LISTID included, even
		// if the song sits in several lists; true means at least one row changed.
		String where = "MUSICID=?";
		return newsDB.update("musiclistinfo", updateValues, where,
				new String[] { mylistInfo.getMUSICID() }) > 0;
	}

	public boolean update_MyList(MyList mylistInfo) {
		ContentValues updateValues = new ContentValues();
		updateValues.put("LISTID", mylistInfo.getLISTID());
		updateValues.put("LISTNAME", mylistInfo.getLISTNAME());
		updateValues.put("LISTTYPE", mylistInfo.getLISTTYPE());
		// Without a LISTID there is no row to match, so false is returned and nothing is updated.
		if (mylistInfo.getLISTID() == null) {
			return false;
		}
		String where = "LISTID=?";
		return newsDB.update("mylistinfo", updateValues, where,
				new String[] { mylistInfo.getLISTID() }) > 0;
	}
	/**
	 * Returns 0 when no ORDERID 0 row exists; otherwise it parses the text at column index 2 as an
	 * int, so a non-numeric value throws NumberFormatException.
	 */
	public int getMusicOrder() {
		int mOrder =0;
		Cursor results = newsDB.rawQuery("SELECT * FROM musiclistorder WHERE ORDERID=0",null);
		if(results.getCount()>0){
			results.moveToFirst();
			String s = results.getString(2);
			Log.v("psm","MusicOrderColumn()=== "+s);
			mOrder = Integer.parseInt(s);
		}
		return mOrder;
	}
	public boolean update_Order(int Order) {
		ContentValues updateValues = new ContentValues();
		updateValues.put("ORDERID", "0");
		updateValues.put("ORDERUNM", Order + "");
		// Deleting before inserting keeps repeated calls from piling up ORDERID 0 rows. The number
		// is stored as text, so 3 becomes "3".
		newsDB.delete("musiclistorder", "ORDERID = 0" , null);
		return newsDB.insert("musiclistorder", null,updateValues)>0;
	}

	/**
	 * Collects every song whose LISTID equals the argument, or returns an empty list when none
	 * match. Columns are read by position, indexes 1 to 5 as MUSICID, MUSIC_NAME, ARTIST, ALBUM,
	 * LISTID, so the table's column order must keep that layout.
	 */
	public ArrayList<MusicList> getMusicLists(String listid) {
		ArrayList<MusicList> accessInfoArray = new ArrayList<MusicList>();
		String[] args = { listid };
		Cursor results = newsDB.rawQuery("SELECT * FROM musiclistinfo WHERE LISTID=?", args);
		if (results.getCount() > 0) {
			results.moveToFirst();

			while (!results.isAfterLast()) {
				MusicList accessInfo = new MusicList();
				accessInfo.setMUSICID(results.getString(1));
				accessInfo.setMUSIC_NAME(results.getString(2));
				accessInfo.setARTIST(results.getString(3));
				accessInfo.setALBUM(results.getString(4));
				accessInfo.setLISTID(results.getString(5));
				accessInfoArray.add(accessInfo);
				results.moveToNext();

			}
		}
		results.close();
		return accessInfoArray;
	}

	/**
	 * Same mapping over the whole table, through MusicListColumn.PROJECTION, whose column order
	 * must fit the indexes read below.
	 */
	public ArrayList<MusicList> getMusicLists() {
		ArrayList<MusicList> accessInfoArray = new ArrayList<MusicList>();

		Cursor results = newsDB.query("musiclistinfo",
				MusicListColumn.PROJECTION, null, null, null, null, null);
		if (results.getCount() > 0) {
			results.moveToFirst();

			while (!results.isAfterLast()) {
				MusicList accessInfo = new MusicList();
				accessInfo.setMUSICID(results.getString(1));
				accessInfo.setMUSIC_NAME(results.getString(2));
				accessInfo.setARTIST(results.getString(3));
				accessInfo.setALBUM(results.getString(4));
				accessInfo.setLISTID(results.getString(5));
				accessInfoArray.add(accessInfo);
				results.moveToNext();

			}
		}
		results.close();
		return accessInfoArray;
	}

	/**
	 * Reads LISTID from index 1, LISTTYPE from index 2 and LISTNAME from index 3 of
	 * MyListColumn.PROJECTION.
	 */
	public ArrayList<MyList> getMyLists() {
		ArrayList<MyList> accessInfoArray = new ArrayList<MyList>();
		Cursor results = newsDB.query("mylistinfo",
				MyListColumn.PROJECTION, null, null, null, null, null);
		if (results.getCount() > 0) {
			results.moveToFirst();

			while (!results.isAfterLast()) {
				MyList accessInfo = new MyList();
				accessInfo.setLISTID(results.getString(1));
				accessInfo.setLISTNAME(results.getString(3));
				accessInfo.setLISTTYPE(results.getString(2));
				accessInfoArray.add(accessInfo);
				results.moveToNext();
			}
		}
		results.close();
		return accessInfoArray;
	}

	public ArrayList<MyList> getMyLists_nohave() {
		ArrayList<MyList> accessInfoArray = new ArrayList<MyList>();
		Cursor results = newsDB.query("mylistinfo",
				MyListColumn.PROJECTION, null, null, null, null, null);
		if (results.getCount() > 0) {
			results.moveToFirst();

			while (!results.isAfterLast()) {
				MyList accessInfo = new MyList();
				accessInfo.setLISTID(results.getString(1));
				accessInfo.setLISTNAME(results.getString(3));
				accessInfo.setLISTTYPE(results.getString(2));
				// the list with id "2" is left out
				if (!accessInfo.getLISTID().equals("2")) {
					accessInfoArray.add(accessInfo);
				}
				results.moveToNext();
			}
		}
		results.close();
		return accessInfoArray;
	}

	/**
	 * Groups songs by LISTID and maps each list id to its song count as text. For example, three
	 * songs in list "1" and one in list "2" give {"1"="3", "2"="1"}. Lists with no songs get no
	 * key, and an empty table yields an empty map.
	 */
	public HashMap<String, String> musicgroupby() {
		HashMap<String, String> listmap = new HashMap<String, String>();
		String ListColumn[] = { "LISTID", "count(*)" };
		Cursor results = newsDB.query("musiclistinfo", ListColumn,
				null, null, "LISTID", null, null);
		if (results.getCount() > 0) {
			results.moveToFirst();

			while (!results.isAfterLast()) {
				listmap.put(results.getString(0), results.getString(1));
				results.moveToNext();

			}
			return listmap;
		} else {
			return listmap;
		}

	}

	/**
	 * Returns null for a null id or no match; if several rows match, only the first is mapped.
	 */
	public MusicList getMusicListInfo(String MusicID) {
		MusicList accessInfo = null;
		if (MusicID == null) {
			return accessInfo;
		}
		String where = "MUSICID=?";
		Cursor results = newsDB.query("musiclistinfo",
				MusicListColumn.PROJECTION, where, new String[] { MusicID }, null, null, null);
		if ((results != null) && (results.getCount() > 0)) {
			results.moveToFirst();
			accessInfo = new MusicList();
			accessInfo.setMUSICID(results.getString(1));
			accessInfo.setMUSIC_NAME(results.getString(2));
			accessInfo.setARTIST(results.getString(3));
			accessInfo.setALBUM(results.getString(4));
			accessInfo.setLISTID(results.getString(5));
		}
		return accessInfo;
	}

	/**
	 * Looks up one list by LISTID, mapping columns as getMyLists does; returns null for a null id
	 * or no match.
	 */
	public MyList getAccessInfo(String mylistID) {
		MyList accessInfo = null;
		if (mylistID == null) {
			return accessInfo;
		}
		String where = "LISTID=?";
		Cursor results = newsDB.query("mylistinfo",
				MyListColumn.PROJECTION, where, new String[] { mylistID }, null, null, null);
		if ((results != null) && (results.getCount() > 0)) {
			results.moveToFirst();
			accessInfo = new MyList();
			accessInfo.setLISTID(results.getString(1));
			accessInfo.setLISTNAME(results.getString(3));
			accessInfo.setLISTTYPE(results.getString(2));
		}
		return accessInfo;
	}

	/**
	 * Returns true when at least one row with that MUSICID was removed, whichever lists those rows
	 * belong to.
	 */
	public boolean deleteMusicListbymusicID(String musiclistID) {
		if (musiclistID == null) {
			return false;
		}
		int ret = newsDB.delete("musiclistinfo",
				"MUSICID=?", new String[] { musiclistID });
		return ret > 0;
	}

	public boolean deleteMusicListbylistID(String listID) {
		Log.v("7", "deleteMusicListbylistID ret=");
		int ret = 0;
		// A null listID skips the delete and leaves ret at 0, so the method returns false.
		if (listID != null) {
			ret = newsDB.delete("musiclistinfo",
					"LISTID=?", new String[] { listID });
		}
		Log.v("7", "newsDB.delete    ret=" + ret);
		return ret > 0;
	}
	

	/**
	 * Inserts the rows one at a time through create_musiclist and ignores the returned ids, so a
	 * row SQLite rejects (-1) does not stop the rest.
	 */
	public void insertMusicPlayingList(List<MusicList> links) {
		for(int i=0;i<links.size();i++) {
			MusicList mMusicList = links.get(i);
			create_musiclist(mMusicList);
		}
		
	}

	/**
	 * Removes the song only from the given list, leaving the same MUSICID in other lists
	 * untouched.
	 */
	public boolean deleteMusicListbylIDAndMusicID(String listID,
			String musiclistID) {
		if (listID == null) {
			return false;
		}
		int ret = newsDB.delete("musiclistinfo",
				"LISTID=? and MUSICID=?",
				new String[] { listID, String.valueOf(musiclistID) });
		return ret > 0;
	}

	/**
	 * Deletes only the mylistinfo row; songs in musiclistinfo with this LISTID stay until
	 * deleteMusicListbylistID is called.
	 */
	public boolean deleteMyList(String mylistID) {
		if (mylistID == null) {
			return false;
		}
		int ret = newsDB.delete("mylistinfo", "LISTID=?",
				new String[] { mylistID });
		return ret > 0;
	}

}
