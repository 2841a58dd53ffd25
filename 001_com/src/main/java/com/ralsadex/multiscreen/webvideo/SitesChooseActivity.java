/*
 * Shows a grid of video sites in two tabs: a common list loaded through AppUtil and a fixed
 * recommended list. Picking a site opens it in WebViewActivity along with the selected TV device
 * id. onCreate sets the layout, then init_view looks up the views and init_data fills the lists,
 * wires the tab buttons and picks the starting tab. The connection icon shows whether a device id
 * is known; the id comes from the launching intent at creation and from SearchDeviceService on
 * each resume. SitesAdapter binds SiteInfo items to grid cells, and GetImageTask can load a bitmap
 * from a URL kept in an ImageView's tag.
 */
package com.ralsadex.multiscreen.webvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SitesChooseActivity extends Activity {

	private static final String TAG = "SitesChooseActivity";

	private GridView mGridView = null;

	private Button mButtonCommon = null;
	private Button mButtonRecommend = null;
	private ImageView mConnectionView = null;
	
	/**
	 * mCommonSites is reloaded on each Common tab press, while mRecommendSites is built once in
	 * init_data.
	 */
	private List<SiteInfo> mCommonSites = null;
	private List<SiteInfo> mRecommendSites = null;
	/**
	 * Null means no device; it is read from the intent in init_data and replaced in onResume.
	 */
	private String mSelectedDeviceId = null;
	
	/**
	 * Must run after init_view, since it calls methods on the grid, buttons and connection view
	 * that init_view assigns; a null view there throws.
	 */
	public void init_data() 
	{
		mCommonSites = AppUtil.getCommonSiteList(this);
		// Fourteen fixed entries, each with a name from string resources, a site URL and a bundled
		// icon drawable.
		SiteInfo sites[] = new SiteInfo[] { 
				new SiteInfo(getResources().getString(R.string.text_tencent), "http://v.qq.com", R.drawable.drawable_vedio_tengxun),
				new SiteInfo(getResources().getString(R.string.text_youku), "http://www.youku.com", R.drawable.drawable_vedio_youku),
				new SiteInfo(getResources().getString(R.string.text_tudou), "http://www.tudou.com", R.drawable.drawable_vedio_tudou),
				new SiteInfo(getResources().getString(R.string.text_letv), "http://www.letv.com", R.drawable.drawable_vedio_leshi),
				new SiteInfo(getResources().getString(R.string.text_sina), "http://video.sina.com.cn", R.drawable.drawable_vedio_sina),
				new SiteInfo(getResources().getString(R.string.text_sohu), "http://tv.sohu.com", R.drawable.drawable_vedio_sohu),
				new SiteInfo(getResources().getString(R.string.text_iqiyi), "http://www.iqiyi.com", R.drawable.drawable_vedio_qiyi),
				new SiteInfo(getResources().getString(R.string.text_pptv), "http://v.pptv.com", R.drawable.drawable_vedio_pptv),
				new SiteInfo(getResources().getString(R.string.text_ku6), "http://www.ku6.com", R.drawable.drawable_vedio_ku6),
				new SiteInfo(getResources().getString(R.string.text_56), "http://www.56.com", R.drawable.drawable_vedio_v56),
				new SiteInfo(getResources().getString(R.string.text_yinyuetai), "http://www.yinyuetai.com", R.drawable.drawable_vedio_yinyuetai),
				new SiteInfo(getResources().getString(R.string.text_m1905), "http://www.m1905.com", R.drawable.drawable_vedio_dianyingwang),
				new SiteInfo(getResources().getString(R.string.text_bugutv), "http://video.baidu.com", R.drawable.drawable_vedio_youku),
				new SiteInfo(getResources().getString(R.string.text_youtube), "http://www.youtube.com", R.drawable.drawable_vedio_youku)
		};

		mRecommendSites = new ArrayList<SiteInfo>();

		for (SiteInfo site : sites) {
			mRecommendSites.add(site);
		}
		
		// Grid item clicks do nothing here; opening a site is handled by the listener that getView
		// puts on each cell's image.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        {
	        }
	    });
		
		mButtonCommon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the list from AppUtil on each press instead of reusing the one from
				// init_data; an empty result still shows an empty grid, plus a tip dialog.
				mCommonSites = AppUtil.getCommonSiteList(SitesChooseActivity.this);
				mGridView.setAdapter(new SitesAdapter(mCommonSites));
				mButtonCommon.setBackgroundResource(R.drawable.tab1_press);
				mButtonRecommend.setBackgroundResource(R.drawable.tab1_normal);
				if (mCommonSites.size() == 0)
				{
					MyTipDialog.CreateDialog(SitesChooseActivity.this, getResources().getString(R.string.text_no_common_website), 2000).show();
				}
			}
		});

		mButtonRecommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mGridView.setAdapter(new SitesAdapter(mRecommendSites));
				mButtonRecommend.setBackgroundResource(R.drawable.tab1_press);
				mButtonCommon.setBackgroundResource(R.drawable.tab1_normal);
			}
		});

		// onResume runs after onCreate and overwrites this value, so the later id is the one the
		// icon and site clicks use.
		mSelectedDeviceId = getIntent().getStringExtra("selected_tvrender_id");
		// Starts on the Common tab only for a non-null, non-empty list; for example, a common list
		// of size 0 falls through to the Recommend tab.
		if (mCommonSites != null && mCommonSites.size() > 0) {
			mGridView.setAdapter(new SitesAdapter(mCommonSites));
			mButtonCommon.setBackgroundResource(R.drawable.tab1_press);
			mButtonRecommend.setBackgroundResource(R.drawable.tab1_normal);
		} else {
			mGridView.setAdapter(new SitesAdapter(mRecommendSites));
			mButtonRecommend.setBackgroundResource(R.drawable.tab1_press);
			mButtonCommon.setBackgroundResource(R.drawable.tab1_normal);
		}
		
		if (mSelectedDeviceId != null)
		{
			mConnectionView.setImageResource(R.drawable.link_ok);
        }
		else
		{
			mConnectionView.setImageResource(R.drawable.unlink);
        }
		
	}
	
	public void init_view() {
		mGridView = (GridView) findViewById(R.id.sites_gridview);
		mButtonCommon = (Button) findViewById(R.id.button_common);
		mButtonRecommend = (Button) findViewById(R.id.button_recommend);
		
		mConnectionView = (ImageView) findViewById(R.id.connection_flag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onm_sites_choose);
		init_view();
		init_data();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
			// Re-read on every resume, so returning to this screen refreshes both the link icon
			// and the DEVID later passed to WebViewActivity.
			mSelectedDeviceId = SearchDeviceService.GetDeviceUuidID();
		
		if (mSelectedDeviceId != null)
		{
			mConnectionView.setImageResource(R.drawable.link_ok);
        }
		else
		{
			mConnectionView.setImageResource(R.drawable.unlink);
        }
	}

	/**
	 * Keeps the list reference it is given; each tab switch wraps the other list in a new adapter.
	 */
	public class SitesAdapter extends BaseAdapter {

		private List<SiteInfo> mSites;

		public SitesAdapter(List<SiteInfo> sites) {
			mSites = sites;
		}

		@Override
		public int getCount() {
			return mSites.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position at or past the end, which the click handler in getView
			// checks for.
			return mSites.size() > position ? mSites.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SitesGirdViewHolder holder;
			// Copied into a final local so the anonymous click listener can capture this cell's
			// position.
			final int pos = position;
			// New cells are inflated with a null parent and get a fresh holder stored in the view
			// tag; recycled cells take their holder back from that tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.onm_sites_gridview_item, null);
				holder = new SitesGirdViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (SitesGirdViewHolder) convertView.getTag();
			}
			// The image view's listener is replaced on every bind, recycled cells included, so it
			// carries the position of the latest bind.
			holder.iv = (ImageView) convertView.findViewById(R.id.webs_gridview_item_image);
			holder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Reads through the grid's current adapter rather than mSites, so the position
					// resolves against whichever list is shown at click time.
					SiteInfo site = (SiteInfo) mGridView.getAdapter().getItem(pos);
					if (site != null) {
						// Records the visit by site name, then launches WebViewActivity with the
						// device id (possibly null) under DEVID and the site URL under URL.
						AppUtil.addOpenSiteVisitCount(SitesChooseActivity.this, site.getName());

						Intent intent = new Intent(SitesChooseActivity.this, WebViewActivity.class);
						intent.putExtra("DEVID", mSelectedDeviceId);
						intent.putExtra("URL", site.getURL());
						startActivity(intent);
					}
				}
			});

			holder.tv = (TextView) convertView.findViewById(R.id.webs_gridview_item_text);

			// A position past the list leaves the cell with whatever icon and text it last showed.
			if (mSites.size() > position) {
				SiteInfo item = mSites.get(position);
				holder.iv.setImageResource(item.getIconResId());
				holder.tv.setText(item.getName());
			}

			return convertView;
		}

	}

	/**
	 * doInBackground downloads off the main thread, and onPostExecute sets the result as the
	 * view's background on the main thread; gView carries the view between the two.
	 */
	public class GetImageTask extends AsyncTask<ImageView, Void, Bitmap> {

		private ImageView gView;

		// Downloads the image whose URL is stored in the view's tag
		protected Bitmap doInBackground(ImageView... params) {
			ImageView view = params[0];
			gView = view;
			HttpURLConnection con = null;
			Bitmap bitmap = null;
			// With a null tag no connection is opened and null is returned, so onPostExecute
			// changes nothing.
			if (view.getTag() != null) {
				try {
					URL url = new URL(view.getTag().toString());
					con = (HttpURLConnection) url.openConnection();
					con.setDoInput(true);
					con.connect();
					InputStream is = con.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					Log.v(TAG, e.getMessage());
					return null;
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
			Log.v(TAG, "Get&Set IMG");
			return bitmap;
		}

		protected void onPostExecute(Bitmap bm) {
			if (bm != null) {
				@SuppressWarnings("deprecation")
				BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
				gView.setBackgroundDrawable(bitmapDrawable);
				gView = null;
			}
		}
	}

	/**
	 * Caches one grid cell's image and text views in the cell's tag.
	 */
	public static class SitesGirdViewHolder {
		ImageView iv;
		TextView tv;
	}
}
