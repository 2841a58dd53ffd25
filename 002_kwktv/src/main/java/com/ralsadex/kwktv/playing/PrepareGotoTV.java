/*
 * Helpers that check whether a TV address is known before opening MusicPlayerActivity. send and
 * sendfromMain look at MainActivity.myService.ip. When it is null, they read a saved address with
 * GetIpFromOtherApk, then show the device dialog or a toast, and return false. sendFromPlayer and
 * showDeviceDialog work through an IPlayingLink instead. Each launch puts a "ssain" extra of
 * "other" or "Main".
 */
package com.ralsadex.kwktv.playing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.common.GetIpFromOtherApk;
import com.ralsadex.kwktv.mylist.IPlayingLink;

public class PrepareGotoTV {
	private Context ct;

	public PrepareGotoTV(Context context) {
		this.ct = context;
	}

	/**
	 * 发射后启动本地播放页面
	 */
	public boolean send() {

		// False means no player was opened, even when the device dialog was shown for the user to
		// connect.
		boolean openGotvSuccess = true;
		if (MainActivity.myService.ip == null) {
			GetIpFromOtherApk getip = new GetIpFromOtherApk();
			String ip = getip.ReadSettings(ct);
			if (getip.IsCorrenctIP(ip)) {
				MainActivity.showDeviceDialog(ip, ct);
			} else {
				Toast.makeText(ct, ct.getString(R.string.notconnecttodevic),
						Toast.LENGTH_LONG).show();
			}
			openGotvSuccess = false;
		} else {
			Intent intent = new Intent(ct, MusicPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ssain", "other");
			intent.putExtras(bundle);
			ct.startActivity(intent);
		}
		return openGotvSuccess;

	}

	/**
	 * 发射后启动本地播放页面
	 */
	public boolean sendfromMain() {

		// Same check as send, but the extra is "Main".
		boolean openGotvSuccess = true;
		if (MainActivity.myService.ip == null) {
			GetIpFromOtherApk getip = new GetIpFromOtherApk();
			String ip = getip.ReadSettings(ct);
			if (getip.IsCorrenctIP(ip)) {
				MainActivity.showDeviceDialog(ip, ct);
			} else {
				Toast.makeText(ct, ct.getString(R.string.notconnecttodevic),
						Toast.LENGTH_LONG).show();
			}
			openGotvSuccess = false;
		} else {
			Intent intent = new Intent(ct, MusicPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ssain", "Main");
			intent.putExtras(bundle);
			ct.startActivity(intent);
			Intent intent2 = new Intent(ct, MusicPlayerActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("ssain", "Main");
			intent2.putExtras(bundle2);
			ct.startActivity(intent2);
		}
		return openGotvSuccess;

	}

	/***
	 * 生成播放列表和切换歌曲
	 */
	public boolean changelist(IPlayingLink pl) {
		try {
			pl.playingphonetv();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 发射后启动本地播放页面
	 */
	public boolean sendFromPlayer(final String ip, String[] tvList,
			final String[] tvIPList, final IPlayingLink pl) {
		// status is false whenever ip is null, even in branches that go on to open the player. ct
		// must be an Activity, because every launching path here casts it to call finish.
		boolean status = true;
		if (ip == null) {
			status = false;
			if (tvList == null || tvList.length == 0) {
				Toast.makeText(ct, R.string.not_found_tv, Toast.LENGTH_SHORT)
						.show();
			} else if (tvList.length == 1) {
				// A single TV is picked without asking, using index 0 of tvIPList.
				try {
					pl.setIP(tvIPList[0]);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				changelist(pl);
				Intent intent = new Intent(ct, MusicPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ssain", "other");
				intent.putExtras(bundle);
				ct.startActivity(intent);
				((Activity) ct).finish();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(ct).setItems(
						tvList, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// which indexes tvIPList, so tvIPList must list addresses in
									// the same order as the names in tvList.
									pl.setIP(tvIPList[which]);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								changelist(pl);

								Intent intent = new Intent(ct,
										MusicPlayerActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("ssain", "other");
								intent.putExtras(bundle);
								ct.startActivity(intent);
								((Activity) ct).finish();
							}
						}).setTitle(R.string.select_tv).create();
				dialog.show();
			}

		} else {
			if (changelist(pl)) {
				Intent intent = new Intent(ct, MusicPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ssain", "other");
				intent.putExtras(bundle);
				ct.startActivity(intent);
				((Activity) ct).finish();
			}
		}
		return status;
	}

	public boolean showDeviceDialog(IPlayingLink plink) {
		boolean returnl = true;
		boolean tvstatus = false;
		try {
			// A RemoteException leaves tvstatus false, so a failed query counts as unreachable:
			// the IP is cleared and false is returned.
			tvstatus = plink.getTVStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (!tvstatus) {
			Toast.makeText(ct,
					"无法连接，请查看电视型号或网络连接", 1000)
					.show();
			try {
				plink.setIP(null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			returnl = false;
		} else {
			Intent intent = new Intent(ct, MusicPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ssain", "other");
			intent.putExtras(bundle);
			ct.startActivity(intent);
		}
		return returnl;
	}
}
