/*
 * Bound service that returns its IPlayingLink stub, obtained from PlayingLink when the service is
 * created, to each client that binds.
 */
package com.ralsadex.kwktv.mylist;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyRpcService extends Service {
	
	private IPlayingLink.Stub	playingLink	= PlayingLink.getPlayingLinkInstance();

	@Override
	public IBinder onBind(Intent intent) {
		return playingLink;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

}
