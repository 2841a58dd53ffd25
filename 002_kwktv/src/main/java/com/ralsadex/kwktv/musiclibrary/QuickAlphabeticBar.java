package com.ralsadex.kwktv.musiclibrary;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.kwktv.R;

import java.util.HashMap;

/**
 * The A-Z bar beside the singer list: "#" and A to Z from top to bottom in equal slices. Touching
 * or sliding over a letter that the list holds jumps the list to that letter's first row and shows
 * the letter in the overlay (fast_position) while the finger is down.
 */
public class QuickAlphabeticBar extends ImageButton {
	private static final String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private TextView mDialogText;
	private ListView mList;
	private float mHight;
	private HashMap<String, Integer> alphaIndexer;

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity ctx) {
		mDialogText = (TextView) ctx.findViewById(R.id.fast_position);
		mDialogText.setVisibility(View.INVISIBLE);
	}

	public void setListView(ListView mList) {
		this.mList = mList;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setHight(float mHight) {
		this.mHight = mHight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int act = event.getAction();
		// a height given before layout is 0: then the bar's own height counts
		float hight = mHight > 0 ? mHight : getHeight();
		// 27 equal slices: with a height of 540 each slice is 20, so y = 45 gives index 2, "B".
		// The cast truncates toward zero, so a y just above the top, between -20 and 0, still
		// selects "#".
		int selectIndex = hight > 0 ? (int) (event.getY() / (hight / letters.length)) : -1;
		if (selectIndex > -1 && selectIndex < letters.length && alphaIndexer != null
				&& mList != null) {
			String key = letters[selectIndex];
			if (alphaIndexer.containsKey(key)) {
				// The indexer holds positions among data rows, so the list's header rows are added
				// to reach the right row.
				mList.setSelectionFromTop(alphaIndexer.get(key) + mList.getHeaderViewsCount(), 0);
				if (mDialogText != null) {
					mDialogText.setText(key);
				}
			}
		}
		if (act == MotionEvent.ACTION_DOWN) {
			setBackgroundResource(R.drawable.alpha_list_scroll_pressed);
			if (mDialogText != null) {
				mDialogText.setVisibility(View.VISIBLE);
			}
		} else if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
			setBackgroundResource(R.drawable.alpha_list_scroll_normal);
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
		}
		// Always consuming the event keeps the move and up events of the gesture coming to this
		// bar.
		return true;
	}
}
