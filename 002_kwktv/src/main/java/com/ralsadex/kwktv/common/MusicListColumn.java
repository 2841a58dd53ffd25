/*
 * Names the columns of a music list table and fixes their order in PROJECTION, so a cursor queried
 * with PROJECTION can be read by the matching *_COLUMN indexes.
 */
package com.ralsadex.kwktv.common;

import android.provider.BaseColumns;

public class MusicListColumn implements BaseColumns 
{  
	public MusicListColumn() {  
	}

	public static final String MUSICID = "MUSICID"; 
	public static final String MUSIC_NAME = "MUSIC_NAME"; 
	public static final String ARTIST = "ARTIST"; 
	public static final String ALBUM = "ALBUM";
	
	public static final String LISTID = "LISTID";
	
	public static final String [] PROJECTION   = new String[] {  
		_ID,   
		MUSICID,   
		MUSIC_NAME,   
		ARTIST,
		ALBUM,
		LISTID
	}; 
	
	/**
	 * Each index equals its column's position in PROJECTION, from _ID at 0 to LISTID at 5;
	 * reordering the array without these would read the wrong column.
	 */
	public static final int _ID_ACCESS = 0;
	public static final int MUSICID_COLUMN = 1;
	public static final int MUSIC_NAME_COLUMN = 2;
	public static final int ARTIST_COLUMN = 3;
	public static final int ALBUM_COLUMN = 4;
	public static final int LISTID_COLUMN = 5;
}
