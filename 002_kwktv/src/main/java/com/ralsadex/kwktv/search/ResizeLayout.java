package com.ralsadex.kwktv.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of the search screen (layout search_hot): tells its listener each change of its size,
 * so that the screen sees the soft keyboard open and close.
 */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, a size change only lays the view out. The listener gets the new
		// and the old size together, so it can compare them.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
