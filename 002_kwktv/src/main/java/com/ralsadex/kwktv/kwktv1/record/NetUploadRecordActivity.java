/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralsadex.kwktv.kwktv1.record;

public class NetUploadRecordActivity {
}
