package com.ralsadex.multiscreen.interactive.improve;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hub's pager: the air mouse's pager of screens, which also tells the page it is on and hands
 * each page change to a PageListener.
 */
public class ScrollLayout extends com.ralsadex.multiscreen.somatosensorycontrol.utils.ScrollLayout {
	private int curScreen;
	private PageListener pageListener;

	public interface PageListener {
		void page(int page);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This takes the base class's single scroll listener, so callers register through
		// setPageListener instead.
		setOnScrollToScreen(new OnScrollToScreenListener() {
			@Override
			public void doAction(int whichScreen) {
				// Set before the listener runs, so getCurScreen already returns the new page
				// inside page().
				curScreen = whichScreen;
				if (pageListener != null) {
					pageListener.page(whichScreen);
				}
			}
		});
	}

	public int getCurScreen() {
		return curScreen;
	}

	public void setPageListener(PageListener listener) {
		pageListener = listener;
	}
}
