/*
 * Status screen built in code on top of the connectpanel layout: a connection icon and text driven
 * by SearchDeviceService.GetDeviceName(), where null means no device, a line with the Wi-Fi name,
 * a button that opens ConnectActivity, a divider and a tip row. onCreate creates the views and
 * fills them once. onResume runs after it and again on every return, such as from ConnectActivity,
 * and refreshes only the icon and connection text, so the Wi-Fi line keeps its first value.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class connectpanelActivity extends Activity {

	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	private LinearLayout panelContainer;
	ImageView connect_status, tip, dis_line;
	TextView connect_text, wifidev_text, tip_text;
	Button btn_connect, btn_multiscreen;
	/**
	 * Maximum number of characters of a device or Wi-Fi name before getSubName cuts it.
	 */
	private int subNum = 14;
	private View.OnClickListener enterSetup = new View.OnClickListener() {

		public void onClick(View v) {
			Log.d("tagbutton", "click!!!!!!!");
			Intent intent = new Intent();
			intent.setClass(connectpanelActivity.this, ConnectActivity.class);
			startActivity(intent);

		}
	};

	String getSubName(String name, int num) {

		// A null name or negative num gives " "; num 0, or a name no longer than num, is returned
		// unchanged. Otherwise, with num 14, "LivingRoomTV-Box01" (18 chars) becomes
		// "LivingRoomTV-B...".
		if (name != null && num >= 0) {
			if (num != 0 && num < name.length()) {
				name = name.substring(0, num);
				name = new StringBuilder(String.valueOf(name)).append("...")
						.toString();
			}

		} else {
			name = " ";
		}
		return name;
	}

	public String getWifiSSID() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// WifiInfo.getSSID() can return the name wrapped in double quotes, and the quotes then
		// show on screen.
		WifiInfo info = wifi.getConnectionInfo();
		return info.getSSID();
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectpanel);
		Log.v("lyr", "connectpanelActivity onCreate");
		String devname = SearchDeviceService.GetDeviceName();
		panelContainer = (LinearLayout) findViewById(R.id.linearLayout1);
		// The container is forced to fill its parent and made vertical, so the views added at the
		// end stack top to bottom.
		panelContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		panelContainer.setOrientation(LinearLayout.VERTICAL);

		/**设备连接状态图标*/
		connect_status = new ImageView(this);
		LinearLayout.LayoutParams imgview_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgview_layout.gravity = Gravity.CENTER_HORIZONTAL;
		// Margins and sizes set on LayoutParams in code are pixels, so these values do not scale
		// with screen density.
		imgview_layout.topMargin = 98;
		connect_status.setLayoutParams(imgview_layout);
		// A null device name means no connection; it picks the icon here and the text below.
		if (devname == null) {
			connect_status.setImageResource(R.drawable.device_disconnected);
		} else {
			connect_status.setImageResource(R.drawable.device_connected);
		}

		/**设备连接状态提示*/
		connect_text = new TextView(this);
		LinearLayout.LayoutParams connect_text_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		connect_text_layout.gravity = Gravity.CENTER_HORIZONTAL;
		connect_text_layout.topMargin = 92;
		connect_text.setLayoutParams(connect_text_layout);
		connect_text.setTextColor(Color.BLACK);
		connect_text.setTextSize(18);
		if (devname == null) {
			connect_text.setText(getString(R.string.connect_no));
		} else {
			// With a device, the text is the Connected string, two spaces and the name cut to
			// subNum characters.
			connect_text.setText(new StringBuilder(String
					.valueOf(getString(R.string.Connected))).append("  ")
					.append(getSubName(devname, subNum)).toString());

		}

		/**设备连接的wifi信息提示*/
		wifidev_text = new TextView(this);
		LinearLayout.LayoutParams wifidev_text_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wifidev_text_layout.gravity = Gravity.CENTER_HORIZONTAL;
		wifidev_text_layout.topMargin = 5;
		wifidev_text.setLayoutParams(wifidev_text_layout);
		String wifi_ssid = getWifiSSID();
		// No local address is treated as no network even when an SSID is reported, and the
		// network_disconnect string replaces the name.
		if (wifi_ssid == null || getLocalIpAddress() == null) {
			wifi_ssid = getString(R.string.network_disconnect);
		}
		
		wifidev_text
				.setText(getText(R.string.wifidev_text) + "  " + getSubName(wifi_ssid, subNum));
		wifidev_text.setTextColor(Color.BLACK);
		wifidev_text.setTextSize(18);
		
		
		/**连接的ip信息提示*/
		TextView ipinfo_text = new TextView(this);
		LinearLayout.LayoutParams ipinfo_text_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ipinfo_text_layout.gravity = Gravity.CENTER_HORIZONTAL;
		ipinfo_text_layout.topMargin = 20;
		ipinfo_text.setLayoutParams(wifidev_text_layout);
		String ip_info=getLocalIpAddress();
		
		if (ip_info == null) {
			ip_info= getString(R.string.network_disconnect);
		}
		
		ipinfo_text
				.setText(getText(R.string.ipinfo_text)+"    "+ip_info);
		ipinfo_text.setTextColor(Color.BLACK);
		ipinfo_text.setTextSize(20);

		/**连接按钮*/
		btn_connect = new Button(this);
		btn_connect.setOnClickListener(enterSetup);
		LinearLayout.LayoutParams btn_connect_layout = new LinearLayout.LayoutParams(
				200, 60);
		btn_connect_layout.gravity = Gravity.CENTER_HORIZONTAL;
		btn_connect_layout.topMargin = 10;
		btn_connect.setLayoutParams(btn_connect_layout);
		btn_connect.setText(getText(R.string.btn_connect));
		btn_connect.setTextColor(Color.BLACK);
		btn_connect.setTextSize(15);
		btn_connect.setGravity(Gravity.CENTER);
		btn_connect.setBackgroundResource(R.drawable.bar1);

		/**播放多屏按钮*/
		btn_multiscreen = new Button(this);
		LinearLayout.LayoutParams btn_multiscreen_layout = new LinearLayout.LayoutParams(
				200, 60);
		btn_multiscreen_layout.gravity = Gravity.CENTER_HORIZONTAL;
		btn_multiscreen_layout.topMargin = 10;
		btn_multiscreen_layout.bottomMargin = 50;
		btn_multiscreen.setLayoutParams(btn_multiscreen_layout);
		btn_multiscreen.setText(R.string.title);
		btn_multiscreen.setTextColor(Color.BLACK);
		btn_multiscreen.setTextSize(20);
		btn_multiscreen.setGravity(Gravity.CENTER);
		btn_multiscreen.setBackgroundResource(R.drawable.btn_connect);

		/**分隔线图标*/
		dis_line = new ImageView(this);
		LinearLayout.LayoutParams dis_line_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dis_line_layout.gravity = Gravity.CENTER_VERTICAL;
		dis_line_layout.topMargin = 90;
		dis_line.setLayoutParams(dis_line_layout);
		dis_line.setBackgroundResource(R.drawable.dis_port);

		/**小提示图标*/
		LinearLayout tipRow = new LinearLayout(this);
		tip = new ImageView(this);
		LinearLayout.LayoutParams tip_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tip_layout.topMargin = 5;
		tip.setLayoutParams(tip_layout);
		tip.setBackgroundResource(R.drawable.tip);

		/**小提示信息*/
		tip_text = new TextView(this);
		LinearLayout.LayoutParams tip_text_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tip_text_layout.gravity = Gravity.LEFT;
		tip_text_layout.topMargin = 0;
		tip_text.setTextColor(Color.BLACK);
		tip_text.setLayoutParams(tip_text_layout);
		// Title and info strings are joined directly, with no separator added.
		tip_text.setText(new StringBuilder(String
				.valueOf(getString(R.string.Tip_Title)))
				.append(getString(R.string.Tip_Info)).toString());

		tipRow.addView(tip);
		tipRow.addView(tip_text);

		// The add order fixes the top-to-bottom order in the vertical container; the margins set
		// above space the views apart.
		panelContainer.addView(connect_status);
		panelContainer.addView(connect_text);
		panelContainer.addView(wifidev_text);
		panelContainer.addView(btn_connect);
		panelContainer.addView(dis_line);
		panelContainer.addView(tipRow);

	};
	

	protected void onDestroy() {
		super.onDestroy();
	};

	protected void onRestart() {
		super.onRestart();
		Log.v("lyr", "connectpanelActivity onRestart");

	};

	protected void onResume() {
		super.onResume();

		// This also runs right after onCreate, so on first show the status is set twice; the views
		// it touches must already exist, which onCreate ensures.
		String devname = SearchDeviceService.GetDeviceName();
		Log.v("lyr", "connectpanelActivity onResume");
		if (devname == null) {
			connect_status.setImageResource(R.drawable.device_disconnected);
		} else {
			connect_status.setImageResource(R.drawable.device_connected);
		}
		if (devname == null) {
			connect_text.setText(getString(R.string.connect_no));
		} else {
			connect_text.setText(new StringBuilder(String
					.valueOf(getString(R.string.Connected))).append("  ")
					.append(getSubName(devname, subNum)).toString());
		}

	};

	protected void onStart() {
		

		super.onStart();

	};

}
