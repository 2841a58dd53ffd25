/*
 * Hosts two tabs: the first runs SomatosensoryControlActivity and the second runs MicActivity.
 * Each tab uses an inflated indicator view with a text label. The tab backgrounds are swapped as a
 * pair on every tab change so each tab shows the image set for the current tab: mouse_1 with
 * voice_2 on tab 0, and mouse with voice_1 on tab 1. The first pair is applied directly during
 * setup, because the change listener is installed only afterwards.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.virtualDevice.Mic.MicActivity;

/**
 * Tab activity with a touch pad tab and a mic tab.
 */
public class SomaTabActivity extends TabActivity {
	private TabHost mTabHost = null;
	/**
	 * Scratch fields that the tab listener overwrites on each change; they hold no state between
	 * changes.
	 */
	private int curTabId = 0;
	private View view = null;

	private void initUi() {
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.soma_tab);
		mTabHost = getTabHost();
		Intent touchPad = new Intent();
		touchPad.setClass(this, SomatosensoryControlActivity.class);

		Intent mic = new Intent();
		mic.setClass(this, MicActivity.class);

		mTabHost.addTab(mTabHost
				.newTabSpec("touch")
				.setIndicator(
						tabView(getApplicationContext(),
								mTabHost,
								getResources().getText(
										R.string.soma_input),1)).setContent(touchPad));
		mTabHost.addTab(mTabHost
				.newTabSpec("mic")
				.setIndicator(
						tabView(getApplicationContext(),
								mTabHost,
								getResources().getText(
										R.string.soma_voice),1)).setContent(mic));
		// Tab widget children follow the order of the addTab calls, so child 0 is the touch tab
		// and child 1 is the mic tab.
		view = mTabHost.getTabWidget().getChildAt(0);

		view.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.mouse_1));
		view = mTabHost.getTabWidget().getChildAt(1);
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_2));
		mTabHost.setCurrentTab(0);

		setTabListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void setTabListener() {
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Switches on the index from the host rather than on the tabId string, so the
				// cases line up with the order in which the tabs were added.
				curTabId = mTabHost.getCurrentTab();
				switch (curTabId) {
				case 0:
					view = mTabHost.getTabWidget().getChildAt(0);
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.mouse_1));
					view = mTabHost.getTabWidget().getChildAt(1);
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.voice_2));
					break;

				case 1:
					view = mTabHost.getTabWidget().getChildAt(0);
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.mouse));
					view = mTabHost.getTabWidget().getChildAt(1);
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.voice_1));
					break;

				default:
					break;
				}
			}
		});
	}
	/**
	 * Inflates against the tab widget with attachToRoot set to false, so layout params come from
	 * that parent and the view is returned unattached for setIndicator to place.
	 */
	private View tabView(Context context, TabHost tabHost,CharSequence lable,int height) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View tabView = inflater.inflate(R.layout.soma_tabwidget,
				tabHost.getTabWidget(), false);

		TextView lableView = (TextView) tabView.findViewById(R.id.soma_tab_title);
		lableView.setText(lable);
		return tabView;
	}
}
