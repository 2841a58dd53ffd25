/*
 * Bound service whose onBind returns the IPlayLink stub taken from
 * PlayLink.getPlayingLinkInstance() when the service object is created.
 */
package com.ralsadex.kwktv.kwktv1.mylist;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyRpcService extends Service { 
	
	private IPlayLink.Stub playingLink = PlayLink.getPlayingLinkInstance();
	@Override
	public IBinder onBind(Intent intent) {
		return playingLink;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}


}
