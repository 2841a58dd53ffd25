/*
 * Orders objects by the Chinese-locale collation rules of java.text.Collator and folds the result
 * down to -1, 0 or 1.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ChineseCharComp implements Comparator<Object>{
	@Override
	public int compare(Object o1,Object o2)
	{
		// Collator.compare(Object, Object) casts both arguments to String, so any non-String
		// argument throws ClassCastException.
		Collator myCollator =Collator.getInstance(Locale.CHINA);
		if(myCollator.compare(o1,o2)<0)
			return -1;
		else if(myCollator.compare(o1,o2)>0)
			return 1;
		else
			return 0;
	}
	}
