/*
 * On any broadcast it receives, starts MainService through an intent whose action is that class's
 * full name, passing operation 100 as an extra.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v("zxs", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~START Main SERVICE");
		Intent startMainserviceIntent = new Intent(MainService.class.getName());
		startMainserviceIntent.putExtra("operation", 100);
		context.startService(startMainserviceIntent);
	}
}
