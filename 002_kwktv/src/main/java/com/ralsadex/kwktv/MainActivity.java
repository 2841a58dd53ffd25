package com.ralsadex.kwktv;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.kwktv.musiclibrary.MusicHotActivity;
import com.ralsadex.kwktv.mylist.MusicListActivity;
import com.ralsadex.kwktv.mylist.MyListActivity;
import com.ralsadex.kwktv.mylist.PlayingLink;
import com.ralsadex.kwktv.playing.MyService;
import com.ralsadex.kwktv.playing.PrepareGotoTV;
import com.ralsadex.kwktv.record.SongRecordActivity;
import com.ralsadex.kwktv.search.SearchActivity;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.NetThreadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a title bar, a body and four bottom tabs. The body shows one screen at a time,
 * each an activity of this group; the screens swap the body themselves through bodyLayout and
 * group, and set the title bar through the static methods below.
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * Set in onCreate. Screens use group and bodyLayout to start their own screens into the body.
	 */
	public static ActivityGroup group;
	public static LinearLayout bodyLayout;
	/** the loading animation and the loading-failed animation */
	public static AnimationDrawable mad;
	public static AnimationDrawable madfail;
	public static PlayingLink pl;
	public static MyService myService;
	public static NetThreadHelper netThreadHelper;
	/** the views shown in the body, the last one on top; back returns to the one before it */
	public static List<View> listviews = new ArrayList<View>();
	public static String currentDeviceIP = null;
	/** 0 while a library or recordings screen shows, 1 while a play list screen shows */
	public static int switchFlag = 0;
	public static int RECORDER_NUM = 0;
	/** the handler of the shown play list (MusicListActivity), which the right button clears */
	public static Handler cleanHandler;
	/** the handler of the list of play lists (MyListActivity) */
	public static Handler mylistmHandler;

	/**
	 * The titles pushed by screens above a tab's first one. When it is empty, the app name shows
	 * and the back button hides.
	 */
	private static List<String> titleList = new ArrayList<String>();
	private static TextView titleText;
	private static Button backButton;
	private static Button rightButton;

	private Button[] tabButtons;
	private static final int[] TAB_IDS = { R.id.button1Id, R.id.button2Id,
			R.id.button3Id, R.id.button4Id };
	private static final int[] TAB_ICONS = { R.drawable.music_library,
			R.drawable.my_list, R.drawable.playing, R.drawable.search_icon };
	private static final int[] TAB_ICONS_FOCUS = { R.drawable.music_library_foc,
			R.drawable.my_list_foc, R.drawable.playing_foc, R.drawable.search_icon_foc };

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stays null until the bind completes.
			myService = ((MyService.MyBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			myService = null;
		}
	};

	private ServiceConnection netThreadConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			netThreadHelper = ((NetThreadHelper.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			netThreadHelper = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		group = this;
		bodyLayout = (LinearLayout) findViewById(R.id.bodyId);
		titleText = (TextView) findViewById(R.id.titltextId);
		backButton = (Button) findViewById(R.id.backId);
		rightButton = (Button) findViewById(R.id.otherId);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		tabButtons = new Button[TAB_IDS.length];
		for (int i = 0; i < TAB_IDS.length; i++) {
			tabButtons[i] = (Button) findViewById(TAB_IDS[i]);
			tabButtons[i].setOnClickListener(this);
		}
		// R.anim.load and R.anim.test must be animation-list drawables, or these casts throw.
		mad = (AnimationDrawable) getResources().getDrawable(R.anim.load);
		madfail = (AnimationDrawable) getResources().getDrawable(R.anim.test);
		// These lists are static and outlive an activity, so a new start must not keep the views
		// or titles of an old one.
		listviews.clear();
		titleList.clear();

		bindService(new Intent(this, MyService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
		bindService(new Intent(this, NetThreadHelper.class),
				netThreadConnection, Context.BIND_AUTO_CREATE);
		pl = new PlayingLink(this);
		// The first tab shows as selected while the splash fills the body.
		selectTab(0);
		// the splash loads the hot charts into the body
		startActivity(new Intent(this, WelcomeActivity.class));
	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		unbindService(netThreadConnection);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backId:
			goBack();
			break;
		case R.id.button1Id:
			selectTab(0);
			showInBody("hot", new Intent(this, MusicHotActivity.class));
			break;
		case R.id.button2Id:
			selectTab(1);
			showInBody("mylist", new Intent(this, MyListActivity.class));
			break;
		case R.id.button3Id:
			// The playing tab does not swap the body, so the tab highlight stays where it was.
			new PrepareGotoTV(this).sendfromMain();
			break;
		case R.id.button4Id:
			selectTab(3);
			showInBody("search", new Intent(this, SearchActivity.class));
			break;
		case R.id.otherId:
			// When switchFlag is 0, the right button opens the recordings. Otherwise it asks the
			// shown play list to clear, if that list's handler is set.
			if (switchFlag == 0)
				showInBody("netrecord", new Intent(this, SongRecordActivity.class));
			else if (cleanHandler != null)
				cleanHandler.sendEmptyMessage(MusicListActivity.CLEAN_LIST);
			break;
		}
	}

	/** bottom tabs: the selected tab shows its highlighted icon */
	private void selectTab(int index) {
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setBackgroundResource(i == index ? TAB_ICONS_FOCUS[i]
					: TAB_ICONS[i]);
		}
	}

	/**
	 * Starts a screen into the body as the first of its tab, under id, which is also its view's
	 * tag. The title bar is reset first; the screen's own onResume may then set it.
	 */
	private void showInBody(String id, Intent intent) {
		cleanTitleList();
		isShowBack(false);
		isShowRightButton(false, false, false);
		setTitle(getString(R.string.app_name));
		// The tab's first screen becomes the only view, so back never returns to another tab.
		bodyLayout.removeAllViews();
		listviews.clear();
		View view = getLocalActivityManager().startActivity(id, intent)
				.getDecorView();
		view.setTag(id);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dm.heightPixels - 85));
		addlist(view);
		bodyLayout.addView(view);
	}

	/**
	 * Shows the view before the current one again and takes the last title off the stack. The
	 * screen of that view is resumed under its tag, the id it was started with, so that it sets
	 * the title bar as it does when it first shows.
	 */
	private void goBack() {
		// A tab's first view has nothing under it to go back to.
		if (listviews.size() < 2) {
			return;
		}
		listviews.remove(listviews.size() - 1);
		View view = listviews.get(listviews.size() - 1);
		bodyLayout.removeAllViews();
		bodyLayout.addView(view);
		// There may be fewer titles than views, since only screens that call addTitleToList push
		// one.
		if (titleList.size() > 0) {
			titleList.remove(titleList.size() - 1);
		}
		if (titleList.size() > 0) {
			isShowBack(true);
			setTitle(titleList.get(titleList.size() - 1));
		} else {
			isShowBack(false);
			setTitle(getString(R.string.app_name));
		}
		if (view.getTag() instanceof String) {
			String id = (String) view.getTag();
			Activity activity = getLocalActivityManager().getActivity(id);
			if (activity != null) {
				getLocalActivityManager().startActivity(id, activity.getIntent());
			}
		}
	}

	/** The back key goes back in the body while the back button shows. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& backButton.getVisibility() == View.VISIBLE) {
			// Down and up are both consumed, so back never finishes the activity here; only the up
			// event goes back, once.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				goBack();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public static void addlist(View view) {
		listviews.add(view);
	}

	public static void setTitle(String title) {
		titleText.setText(title);
	}

	public static void cleanTitleList() {
		titleList.clear();
	}

	public static void addTitleToList(String title) {
		titleList.add(title);
	}

	public static void isShowBack(boolean show) {
		backButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The right button of the title bar. record chooses its text: the recordings on a library
	 * screen, or clearing the shown play list; switchFlag chooses what a click does. No screen
	 * passes true for the third.
	 */
	public static void isShowRightButton(boolean show, boolean record,
			boolean third) {
		rightButton.setVisibility(show ? View.VISIBLE : View.GONE);
		rightButton.setText(record ? R.string.recodlist : R.string.cleanlist_ok);
	}

	/**
	 * Offers to connect to the TV whose IP the multiscreen app saved. Once connected, the playing
	 * screen opens as PrepareGotoTV opens it.
	 */
	public static void showDeviceDialog(final String ip, final Context ct) {
		new AlertDialog.Builder(ct)
				.setMessage(ct.getString(R.string.check_tv_istrue, ip))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								currentDeviceIP = ip;
								if (myService.openSocket(false)) {
									new PrepareGotoTV(ct).send();
								} else {
									Toast.makeText(ct, R.string.notconnecttodevic,
											Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton(R.string.Cancel, null).create()
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about_id:
			showAbout();
			return true;
		case R.id.menu_exit_id:
			finish();
			// finish alone would leave the process running; this ends it, along with the services
			// bound from it.
			Process.killProcess(Process.myPid());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showAbout() {
		// Stays empty when the package info cannot be read, and the title then shows no version.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.about_layout, null);
		((TextView) view.findViewById(R.id.titile)).setText(getString(
				R.string.title_and_version, versionName));
		new AlertDialog.Builder(this).setView(view)
				.setPositiveButton(R.string.ok, null).create().show();
	}
}
