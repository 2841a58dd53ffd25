package com.ralsadex.multiscreen.upgrade;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The upgrade check that main runs while it is in front (started in onCreate, stopped in onPause):
 * this app carries the karaoke app (kwktv.apk, its version in kwktv_version.dat among the assets,
 * which the karaoke app's own upgrade check reads too). When the karaoke app on the phone is older
 * than that, main offers to install the carried copy.
 */
public class UpgradeService extends Service {
	private static String TAG = "UpgradeService";
	private static final String PACKAGENAME_KWKTV = "com.ralsadex.kwktv";
	private static final String APK_NAME = "kwktv.apk";
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread() {
			public void run() {
				try {
					final String servVer = ReadNewVersion();
					String pkgVer = getPackageManager().getPackageInfo(PACKAGENAME_KWKTV, 0).versionName;
					Log.d(TAG, "karaoke app " + pkgVer + ", carried " + servVer);
					if (pkgVer.compareTo(servVer) < 0) {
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
		handler.removeCallbacksAndMessages(null);
		Log.d(TAG, "upgrade service stop");
		super.onDestroy();
	}

	private String ReadNewVersion() throws Exception {
		InputStream in = getAssets().open("kwktv_version.dat");
		byte[] buffer = new byte[in.available()];
		in.read(buffer);
		in.close();
		return new String(buffer, "UTF-8").trim();
	}

	private void showNoticeDialog(String newVer) {
		final Context ctx = main.ct;
		if (ctx == null) {
			return;
		}
		new AlertDialog.Builder(ctx).setTitle(R.string.SW_upgrade).setMessage(getString(R.string.update, newVer))
				.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							installApk(ctx);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.later, null).show();
	}

	/** Copies the carried apk into the files so that the installer can read it, and starts it. */
	private void installApk(Context ctx) throws Exception {
		InputStream is = getAssets().open(APK_NAME);
		FileOutputStream fos = openFileOutput(APK_NAME, Context.MODE_WORLD_READABLE);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		}
		fos.close();
		is.close();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(getFilesDir(), APK_NAME)), "application/vnd.android.package-archive");
		ctx.startActivity(i);
	}
}
