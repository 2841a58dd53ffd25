/*
 * Column names for an order table and their indexes in PROJECTION; the ORDER constant names the
 * column "ORDERUNM", so queries must use that spelling.
 */
package com.ralsadex.kwktv.kwktv1.common;

import android.provider.BaseColumns;

public class MusicOrderColumn  implements BaseColumns {

    public static final String ORDERID = "ORDERID";

    public static final String ORDER = "ORDERUNM";

    public static final int _ID_ACCESS = 0;
    public static final int ORDERID_COLUMN = 1;
    public static final int ORDER_COLUMN = 2;

    public static final String[] PROJECTION = {
        _ID,ORDERID,ORDER
    };
}
