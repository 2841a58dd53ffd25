package com.ralsadex.kwktv.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsadex.kwktv.R;

/**
 * The list view group of the song screens: a ListView ({@link #getListView()}) with a footer that
 * asks for the next page. The footer shows once the owner reports the first page
 * ({@link #notifyDidLoad()}); a click on it, or with auto-fetch on a scroll to within the given
 * number of rows of the end, shows the loading sign and calls {@link OnPullDownListener#onMore()}
 * once, until the owner reports the page ({@link #notifyDidMore()}).
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onMore();
	}

	private ListView mListView;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;
	private OnPullDownListener mOnPullDownListener;
	private boolean mIsFetchMoreing = false;
	private int mIndex = 1;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mListView = new ListView(context);
		// A cache color hint of 0 keeps the list from painting a solid background while it
		// scrolls.
		mListView.setCacheColorHint(0);
		addView(mListView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		View footer = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) footer.findViewById(R.id.pulldown_footer_loading);
		// hidden until the first page is there
		mFooterTextView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.GONE);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		// not selectable, so a click on it never reaches the owner's OnItemClickListener
		mListView.addFooterView(footer, null, false);
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/** With enable, reaching the last index rows of the list fetches the next page. */
	public void enableAutoFetchMore(boolean enable, int index) {
		mIndex = index;
		// Passing false removes the scroll listener, leaving only the footer click to fetch.
		mListView.setOnScrollListener(enable ? this : null);
	}

	/** The first page is shown: offer more. */
	public void notifyDidLoad() {
		showMore();
	}

	/** The asked-for page is shown: offer more again. */
	public void notifyDidMore() {
		showMore();
	}

	private void showMore() {
		mIsFetchMoreing = false;
		mFooterLoadingView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.VISIBLE);
	}

	private void fetchMore() {
		// The footer text shows only between a reported page and the next fetch, so nothing is
		// fetched before notifyDidLoad or while a page loads.
		if (mIsFetchMoreing || mOnPullDownListener == null
				|| mFooterTextView.getVisibility() != View.VISIBLE) {
			return;
		}
		// Set before onMore, so scroll events that arrive during or after the call do not ask
		// again.
		mIsFetchMoreing = true;
		mFooterTextView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.VISIBLE);
		mOnPullDownListener.onMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The count includes the footer. E.g. with 20 rows, 8 visible and an index of 1, this
		// fetches once the first visible row is 11 or later. A list that fits the screen never
		// fetches by scrolling, only by a click.
		if (totalItemCount > visibleItemCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount - mIndex) {
			fetchMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
