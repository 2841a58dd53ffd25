/*
 * Column names of a list table with PROJECTION and matching indexes (_ID at 0, then LISTID,
 * LISTTYPE and LISTNAME at 1 to 3), so cursor rows can be read by position.
 */
package com.ralsadex.kwktv.common;

import android.provider.BaseColumns;

public class MyListColumn implements BaseColumns 
{  
	public MyListColumn() {  
	}
	public static final String LISTID = "LISTID"; 
	public static final String LISTTYPE = "LISTTYPE";
	public static final String LISTNAME  = "LISTNAME";
	
	public static final String [] PROJECTION   = new String[] {  
		_ID,   
		LISTID,   
		LISTTYPE,   
		LISTNAME 
	}; 
	
	public static final int _ID_ACCESS = 0;
	
	public static final int LISTID_COLUMN = 1;
	public static final int LISTTYPE_COLUMN = 2;
	public static final int LISTNAME_COLUMN = 3;
}
