/*
 * Column names for the playlist table, matching the fields of MyList. PROJECTION lists _ID,
 * LISTID, LISTTYPE and LISTNAME in that order, and each *_COLUMN constant is the index of its
 * column there.
 */
package com.ralsadex.kwktv.kwktv1.common;

import android.provider.BaseColumns;

public class MyListColumn implements BaseColumns {

	public static final String LISTID = "LISTID";              //播放列表ID 
    public static final String LISTTYPE = "LISTTYPE";        //播放列表类型
    public static final String LISTNAME = "LISTNAME";       //播放列表名称

    public static final int _ID_ACCESS = 0;
	public static final int LISTID_COLUMN = 1;
    public static final int LISTTYPE_COLUMN = 2;
    public static final int LISTNAME_COLUMN = 3;

    public static final String[] PROJECTION = {
        _ID,LISTID,LISTTYPE,LISTNAME
    };
}
