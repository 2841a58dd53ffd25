/*
 * Decides whether the app can open MusicPlayerActivity, and opens it when it can. send and
 * sendfromMain check MainActivity.myService.ip. Without an address they read one through
 * GetIpFromOtherApk and either show the device dialog or a toast. With an address they start the
 * player with an "ssain" extra naming the entry point. sendFromPlayer, changelist and
 * showDeviceDialog do the same work through the remote IPlayLink interface.
 */
package com.ralsadex.kwktv.kwktv1.playing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.GetIpFromOtherApk;
import com.ralsadex.kwktv.kwktv1.mylist.IPlayLink;

public class PrepareGotoTV {
	private Context ct;

	public PrepareGotoTV(Context ct) {
		this.ct = ct;
	}

	/**
	 * 促发播放界面
	 */
	public boolean send() {
		// Returns false when no TV address is known, so the caller stays on its page; true after
		// starting the player.
		boolean goonmain = true;
		if (MainActivity.myService.ip == null) {
			// 这里要判断一下
			GetIpFromOtherApk getip = new GetIpFromOtherApk();
			String ip = getip.ReadSettings(ct);

			if (getip.IsCorrenctIP(ip)) {
				MainActivity.showDeviceDialog(ip, ct);
			} else {
				Toast.makeText(ct, ct.getString(R.string.notconnecttodevic), 1).show();
			}

			goonmain = false;

		} else {
			Intent intent = null;
			intent = new Intent(ct, MusicPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ssain", "other");
			intent.putExtras(bundle);
			ct.startActivity(intent);
		}
		return goonmain;
	}

	/**
	 * 促发播放界面，从Main进入
	 */
	public boolean sendfromMain() {
		// Same flow as send, but tags the player intent with "Main".
		boolean goonmain = true;
		if (MainActivity.myService.ip == null) {
			// 这里要判断一下
			GetIpFromOtherApk getip = new GetIpFromOtherApk();
			String ip = getip.ReadSettings(ct);

			if (getip.IsCorrenctIP(ip)) {
				MainActivity.showDeviceDialog(ip, ct);
			} else {
				Toast.makeText(ct, "未连接到设备", 1).show();
			}

			goonmain = false;

		} else {
			Intent intent = null;
			intent = new Intent(ct, MusicPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ssain", "Main");
			intent.putExtras(bundle);
			ct.startActivity(intent);
		}
		return goonmain;
	}

	/**
	 * 改变歌曲列表
	 */
	public boolean changelist(IPlayLink pl) {
		// A RemoteException is only printed; the method returns true either way.
		try {
			pl.playingphonetv();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}

		return true;

	}

	/**
	 * 促发播放界面
	 */
	public boolean sendFromPlayer(String displayma, String[] lisivv, String[] urlvv, IPlayLink pl) {

		// With a null displayma the app connects first: it reads an address through the link, and
		// if that address is valid it stores it and tries the TV. Only a successful connection
		// changes the list and closes this activity. If the first remote call throws, ip stays
		// null before it is checked.
		if (displayma == null) {
			String ip = null;
			try {
				ip = pl.getIPFromOtherApk();
			} catch (RemoteException e1) {

				e1.printStackTrace();
			}
			try {
				if (pl.IsCorrenctIP(ip)) {
					// 本归属地的，那么进行连接
					pl.setIP(ip);
					if (showDeviceDialog(pl)) {
						changelist(pl);
						((Activity) ct).finish();
					}
				} else {
					Toast.makeText(ct, "未连接到设备", 1).show();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		} else {
			// With a display value the list is changed straight away, then the player opens and
			// this activity closes.
			changelist(pl);
			// 这里要更改list,那么调用changelist
			Intent intent = null;
			intent = new Intent(ct, MusicPlayerActivity.class);
			Bundle bundle = new Bundle();

			bundle.putString("ssain", "other");
			intent.putExtras(bundle);
			ct.startActivity(intent);
			((Activity) ct).finish();
		}
		return true;
	}

	// 偷偷连接电视
	public boolean showDeviceDialog(IPlayLink plink) {
		boolean tvstatus = false;
		try {
			// tvstatus stays false if the remote call throws, so a failed query takes the same
			// path as an unreachable TV, clearing the stored address and returning false.
			tvstatus = plink.getTVStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (tvstatus == false) {
			Toast.makeText(ct, "无法连接，请查看电视型号或网络连接", Toast.LENGTH_LONG*1000).show();
			try {
				plink.setIP(null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;

		} else {
			Intent intent = new Intent(ct, MusicPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ssain", "other");
			intent.putExtras(bundle);
			ct.startActivity(intent);
		}
		return true;
	}
}
