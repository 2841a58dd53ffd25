package com.ralsadex.multiscreen.webvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.alert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/** The sites screen's visit counts, the video page test and the connect prompt of web video. */
public class AppUtil {

	/**
	 * Visit counts, keyed by each site's displayed name.
	 */
	private static final String PREFS = "webvideo_sites";

	/** The sites that can be opened, by name: name, URL and icon line up. */
	private static final int[] SITE_NAMES = { R.string.text_tencent, R.string.text_youku, R.string.text_tudou,
			R.string.text_letv, R.string.text_sina, R.string.text_sohu, R.string.text_iqiyi, R.string.text_pptv,
			R.string.text_ku6, R.string.text_56, R.string.text_yinyuetai, R.string.text_m1905, R.string.text_bugutv,
			R.string.text_youtube };
	/**
	 * An index selects one site in all three arrays, so a new site needs an entry at the same
	 * index in each; a shorter URL or icon array makes getCommonSiteList throw.
	 */
	private static final String[] SITE_URLS = { "http://v.qq.com", "http://www.youku.com", "http://www.tudou.com",
			"http://www.letv.com", "http://video.sina.com.cn", "http://tv.sohu.com", "http://www.iqiyi.com",
			"http://v.pptv.com", "http://www.ku6.com", "http://www.56.com", "http://www.yinyuetai.com",
			"http://www.m1905.com", "http://video.baidu.com", "http://www.youtube.com" };
	/**
	 * The last two sites reuse the youku icon.
	 */
	private static final int[] SITE_ICONS = { R.drawable.drawable_vedio_tengxun, R.drawable.drawable_vedio_youku,
			R.drawable.drawable_vedio_tudou, R.drawable.drawable_vedio_leshi, R.drawable.drawable_vedio_sina,
			R.drawable.drawable_vedio_sohu, R.drawable.drawable_vedio_qiyi, R.drawable.drawable_vedio_pptv,
			R.drawable.drawable_vedio_ku6, R.drawable.drawable_vedio_v56, R.drawable.drawable_vedio_yinyuetai,
			R.drawable.drawable_vedio_dianyingwang, R.drawable.drawable_vedio_youku, R.drawable.drawable_vedio_youku };

	/** The play pages of the sites: a page that holds one video. */
	private static final Pattern VIDEO_PAGE = Pattern.compile("https?://[^?#]*("
			+ "youtube\\.com/watch\\?(.*&)?v=|youtu\\.be/.|v\\.qq\\.com/(x/)?(cover|page)/|v\\.youku\\.com/v_show/"
			+ "|tudou\\.com/(programs/view|albumplay|listplay)/|letv\\.com/ptv/vplay/|video\\.sina\\.com\\.cn/[vp]/"
			+ "|tv\\.sohu\\.com/\\d+/|iqiyi\\.com/[vw]_|v\\.pptv\\.com/show/|v\\.ku6\\.com/show/|56\\.com/u\\d+/v_"
			+ "|v\\.yinyuetai\\.com/video/|m1905\\.com/vod/play/|video\\.baidu\\.com/v\\?"
			+ "|\\.(mp4|m3u8|flv|3gp|webm)(\\?|$))", Pattern.CASE_INSENSITIVE);

	/** The sites opened so far, most visited first; empty when none was opened. */
	public static List<SiteInfo> getCommonSiteList(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		List<SiteInfo> sites = new ArrayList<SiteInfo>();
		for (int i = 0; i < SITE_NAMES.length; i++) {
			String name = context.getString(SITE_NAMES[i]);
			// The key is the localized name, so after a language change the counts start again
			// from zero.
			int count = prefs.getInt(name, 0);
			if (count > 0) {
				SiteInfo site = new SiteInfo(name, SITE_URLS[i], SITE_ICONS[i]);
				site.setVisitCount(count);
				sites.add(site);
			}
		}
		Collections.sort(sites, new Comparator<SiteInfo>() {
			public int compare(SiteInfo a, SiteInfo b) {
				// Descending by count; equal counts keep the SITE_NAMES order, since
				// Collections.sort is stable.
				return b.getVisitCount() - a.getVisitCount();
			}
		});
		return sites;
	}

	/** Counts one visit of the site of this name. */
	public static void addOpenSiteVisitCount(Context context, String name) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The name must be the same localized string that getCommonSiteList reads, or the count is
		// never shown.
		prefs.edit().putInt(name, prefs.getInt(name, 0) + 1).commit();
	}

	/** Whether the URL is a page that plays one video (or the video itself). */
	public static boolean isVideoPage(String url) {
		return url != null && VIDEO_PAGE.matcher(url).find();
	}

	/** Asks whether to connect to a TV; yes opens the connect screen, whose result the caller gets. */
	public static void ShowSetConnectConfirmDialog(final Activity activity) {
		// Created on the calling thread's Looper, so this must be called from a thread that has
		// one, such as the UI thread.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Request code 0; the calling activity's onActivityResult gets the connect
					// screen's result.
					activity.startActivityForResult(new Intent(activity, ConnectActivity.class), 0);
				}
			}
		};
		new alert(activity, handler, activity.getString(R.string.warmTips),
				activity.getString(R.string.tips_DisConnectTV), 1, 2).show();
	}
}
