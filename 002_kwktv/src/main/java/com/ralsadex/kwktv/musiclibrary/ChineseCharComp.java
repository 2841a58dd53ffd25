/*
 * Orders objects by Chinese-locale collation and clamps the collator's result to exactly -1, 0 or
 * 1.
 */
package com.ralsadex.kwktv.musiclibrary;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 
 * comparetor with method compaer 
 *
 */
public class ChineseCharComp implements Comparator<Object>
{
	 
    @Override
    public int compare(Object o1, Object o2) {
        Collator myCollator = Collator.getInstance(Locale.CHINA); 
        // Collator.compare(Object, Object) casts both arguments to String, so anything other than
        // a String throws ClassCastException.
        return myCollator.compare(o1, o2)<0?-1:myCollator.compare(o1, o2)>0?1:0;
    }
}
