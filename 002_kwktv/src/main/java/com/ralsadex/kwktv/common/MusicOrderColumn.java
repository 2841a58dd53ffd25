/*
 * Column names for an order table, with PROJECTION and indexes that match its order: _ID at 0,
 * ORDERID at 1 and ORDER at 2.
 */
package com.ralsadex.kwktv.common;

import android.provider.BaseColumns;

public class MusicOrderColumn implements BaseColumns 
{
	public MusicOrderColumn() {  
	}
	
	public static final String ORDERID = "ORDERID"; 
	public static final String ORDER = "ORDERUNM";
	
	public static final String [] PROJECTION   = new String[] {  
		_ID,   
		ORDERID,   
		ORDER
	};
	
	public static final int _ID_ACCESS = 0;
	public static final int ORDERID_COLUMN = 1;
	public static final int ORDER_COLUMN = 2;
}
