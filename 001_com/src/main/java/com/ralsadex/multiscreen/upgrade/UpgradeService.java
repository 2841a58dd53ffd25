package com.ralsadex.multiscreen.upgrade;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.main;

import java.io.InputStream;

/**
 * The upgrade check that main runs while it is in front (started in onCreate, stopped in onPause):
 * when the karaoke app on the phone is older than kwktv_version.dat among the assets (which the
 * karaoke app's own upgrade check reads too), main offers to install kwktv.apk from the assets the
 * way its grid does (this tree's assets hold no kwktv.apk, so the install finds none).
 */
public class UpgradeService extends Service {
	private static String TAG = "UpgradeService";
	private static final String PACKAGENAME_KWKTV = "com.ralsadex.kwktv";
	private static final String APK_NAME = "kwktv.apk";
	/**
	 * Made when the service is constructed on the main thread, so its posts run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The asset and package reads run off the main thread; only the dialog is posted back.
		new Thread() {
			public void run() {
				try {
					final String servVer = ReadNewVersion();
					String pkgVer = getPackageManager().getPackageInfo(PACKAGENAME_KWKTV, 0).versionName;
					Log.d(TAG, "karaoke app " + pkgVer + ", carried " + servVer);
					// Offered only when the installed version is strictly lower; an equal or newer
					// one stays silent.
					if (compareVersion(pkgVer, servVer) < 0) {
						handler.post(new Runnable() {
							public void run() {
								showNoticeDialog(servVer);
							}
						});
					}
				} catch (Exception e) {
					// no karaoke app on the phone (the grid installs it) or no version file
					Log.d(TAG, "no upgrade check: " + e);
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		// Drops a dialog still queued when main pauses, so it never shows after the check was
		// stopped.
		handler.removeCallbacksAndMessages(null);
		Log.d(TAG, "upgrade service stop");
		super.onDestroy();
	}

	private String ReadNewVersion() throws Exception {
		InputStream in = getAssets().open("kwktv_version.dat");
		// Sized by available() and read in one call; trim() drops a trailing newline.
		byte[] buffer = new byte[in.available()];
		in.read(buffer);
		in.close();
		return new String(buffer, "UTF-8").trim();
	}

	private static int compareVersion(String a, String b) {
		// Compares dot-separated parts as numbers, with missing parts as 0: "1.10" beats "1.9",
		// and "2.0" equals "2". A part that is not a number compares as text.
		String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Integer.valueOf(x).compareTo(Integer.valueOf(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}

	private void showNoticeDialog(String newVer) {
		// The dialog needs main's activity context, which this service's own context cannot
		// replace.
		final main ctx = (main) main.ct;
		if (ctx == null) {
			return;
		}
		new AlertDialog.Builder(ctx).setTitle(R.string.SW_upgrade).setMessage(getString(R.string.update, newVer))
				.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							// Copies the APK out of the assets and then installs it; an exception
							// from either is only printed.
							ctx.getAssetFile(APK_NAME);
							ctx.installApk(APK_NAME);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.later, null).show();
	}

}
