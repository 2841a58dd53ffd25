/*
 * Column names for the song table, and the index of each column in PROJECTION, with _ID from
 * BaseColumns first.
 */
package com.ralsadex.kwktv.kwktv1.common;

import android.provider.BaseColumns;

public class MusicListColumn implements BaseColumns {
	public static final String MUSICID = "MUSICID";
	public static final String MUSIC_NAME = "MUSIC_NAME";  //歌名 
	public static final String ARTIST = "ARTIST";              //歌手   
	public static final String ALBUM = "ALBUM";              //专辑  
	public static final String LISTID = "LISTID";              //播放列表ID 
	
	/**
	 * Each index equals the position of its column in PROJECTION, so reordering PROJECTION needs
	 * these constants changed to match.
	 */
	public static final int _ID_ACCESS = 0;
	public static final int MUSICID_COLUMN = 1;
	public static final int MUSIC_NAME_COLUMN = 2;
	public static final int ARTIST_COLUMN = 3;
	public static final int ALBUM_COLUMN = 4;
	public static final int LISTID_COLUMN = 5;
	
	public static final String[] PROJECTION = {
		_ID,
		MUSICID,
		MUSIC_NAME,
		ARTIST,
		ALBUM,
		LISTID
	};
}
