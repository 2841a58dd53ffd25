/*
 * Shows the cover layout with a label made of a string resource followed by this package's version
 * name, looked up when the activity is created.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity
{
	String VersionCode;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);
		TextView versionCode = (TextView)findViewById(R.id.versionCode);
    	PackageManager pm = getPackageManager();
		try {
			// A failed lookup only prints the stack trace, and the label still gets whatever the
			// field currently holds.
			VersionCode = pm.getPackageInfo(getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionCode.setText(getString(R.string.versionCode) + VersionCode);
	}
	
}
