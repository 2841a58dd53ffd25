/*
 * Holds a site's name, URL, visit count (starting at zero) and icon, given either as a drawable
 * resource id or as an icon URL.
 */
package com.ralsadex.multiscreen.webvideo;

public class SiteInfo {

	private String mName;
	private String mUrl;
	private int mVisitCount = 0;
	private int mIconResId;
	private String mIconURL;
	public SiteInfo(String name, String url, int resid) {
		mName = name;
		mUrl = url;
		mIconResId = resid;
	}

	/**
	 * mIconResId stays 0 for sites built with this constructor.
	 */
	public SiteInfo(String name, String url, String iconURL) {
		mName = name;
		mUrl = url;
		mIconURL = iconURL;
	}
	public int getIconResId() {
		return mIconResId;
	}

	public String getName() {
		return mName;
	}

	public String getURL() {
		return mUrl;
	}

	public int getVisitCount() {
		return mVisitCount;
	}

	public void setVisitCount(int cnt) {
		mVisitCount = cnt;
	}
}
