/*
 * Declares an empty public class in the record package, with no members.
 */
package com.ralsadex.kwktv.record;

public class NetUploadRecordActivity {

}
