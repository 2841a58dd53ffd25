/*
 * Reads the list given to setSentenceEntities and the index given to SetIndex only while drawing,
 * so a change shows at the next redraw: neither setter calls invalidate. onDraw lays the lines out
 * from the view's middle: the current one first, then earlier lines upward and later lines
 * downward, each loop stopping at the first line that would leave the view.
 */
package tcl.smart.share.browse.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a song's lyric: the current line (SetIndex) highlighted in the middle, the lines before it
 * above and the lines after it below, as far as the view reaches. With no lyric set it is a plain
 * TextView.
 */
public class LyricView extends TextView {
	/**
	 * Held by reference as given, not copied; null is allowed and drawn as a plain TextView.
	 */
	private List<LyricContent> mSentenceEntities = new ArrayList<LyricContent>();
	private int mIndex = 0;
	/**
	 * Grey, centred paint for all lines but the current one; the current one uses the yellow
	 * paint, sized 1.2 times larger.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LyricView(Context context, AttributeSet attrs) {
		// Passing the default text view style keeps this view's look like a TextView inflated from
		// XML.
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.LTGRAY);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setColor(Color.YELLOW);
	}

	public void setSentenceEntities(List<LyricContent> sentenceEntities) {
		mSentenceEntities = sentenceEntities;
		mIndex = 0;
	}

	public void SetIndex(int index) {
		mIndex = index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// An index past the end, for example after a shorter list was set, falls back to the
		// TextView's own drawing.
		if (mSentenceEntities == null || mSentenceEntities.isEmpty() || mIndex >= mSentenceEntities.size()) {
			super.onDraw(canvas);
			return;
		}
		// With a text size of 20 the current line is drawn at 24 and lines sit 32 apart.
		float size = getTextSize();
		mPaint.setTextSize(size);
		mCurrentPaint.setTextSize(size * 1.2f);
		float lineHeight = size * 1.6f;
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		canvas.drawText(mSentenceEntities.get(mIndex).getLyric(), x, y, mCurrentPaint);
		// With a height of 200 the current line is at 100; three earlier lines fit (100 - 3*32 =
		// 4), and the fourth, at -28, ends the loop.
		for (int i = mIndex - 1; i >= 0 && y - (mIndex - i) * lineHeight > 0; i--) {
			canvas.drawText(mSentenceEntities.get(i).getLyric(), x, y - (mIndex - i) * lineHeight, mPaint);
		}
		for (int i = mIndex + 1; i < mSentenceEntities.size() && y + (i - mIndex) * lineHeight < getHeight(); i++) {
			canvas.drawText(mSentenceEntities.get(i).getLyric(), x, y + (i - mIndex) * lineHeight, mPaint);
		}
	}
}
