/*
 * Shows a web page and, while a drag is active, draws an icon, an optional background bitmap and
 * optional text under the finger on top of it. startDrag arms the drag, and touch events move the
 * drawn items. Lifting the finger below the view's bottom edge calls the OnPushListener.
 * onScrollChanged keeps the scroll offset, so that drawing in page coordinates stays under the
 * finger.
 */
package com.ralsadex.multiscreen.webvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ralsadex.multiscreen.interactive.improve.R;

public class MyDragToPushWebView extends WebView {
	private final String TAG = "MyDragToPushWebView";
	private Bitmap mBgImage;
	private Bitmap mImage;
	private String mText;

	/**
	 * Last scroll offset; the WebView canvas draws in page coordinates, so touch positions are
	 * shifted by it.
	 */
	private float scroll_x = 0, scroll_y = 0;
	private float image_x = 0, image_y = 0;
	private float text_x = 0, text_y = 0;

	private static final float TEXT_WRAP_X = -10;
	private static final float TEXT_WRAP_Y = 10;
	private static final float IMAGE_WRAP_X = -10;
	private static final float IMAGE_WRAP_Y = -10;

	/**
	 * Icon drawn when no image has been set since the last startDrag.
	 */
	private Bitmap defaultDragBitmap = null;

	private Paint mPaint = new Paint();

	private boolean isDraging = false;
	private boolean isSetBitmap = false;

	private OnPushListener mListener = null;

	public MyDragToPushWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(20);
		defaultDragBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.movie_on)).getBitmap();
	}

	public MyDragToPushWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(20);
		defaultDragBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.movie_on)).getBitmap();
	}

	public MyDragToPushWebView(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(20);
		defaultDragBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.movie_on)).getBitmap();
	}

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Example: a touch at (100, 200) with a vertical scroll of 500 gives the drawing point
		// (90, 690). Each bitmap is centred on that point by subtracting half its width and
		// height.
		if (isDraging) {
			if (mBgImage != null) {
				canvas.drawBitmap(mBgImage, image_x + scroll_x - mBgImage.getWidth() / 2, image_y + scroll_y - mBgImage.getHeight() / 2,
						mPaint);
			}

			if (isSetBitmap) {
				if (mImage != null) {
					canvas.drawBitmap(mImage, image_x + scroll_x - mImage.getWidth() / 2, image_y + scroll_y - mImage.getHeight() / 2,
							mPaint);
				}
			} else {
				if (defaultDragBitmap != null) {
					canvas.drawBitmap(defaultDragBitmap, image_x + scroll_x - defaultDragBitmap.getWidth() / 2, image_y + scroll_y
							- defaultDragBitmap.getHeight() / 2, mPaint);
				}
			}

			if (mText != null) {
				canvas.drawText(mText, text_x + scroll_x, text_y + scroll_y, mPaint);
			}
		}
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);

		scroll_x = x;
		scroll_y = y;
	}

	public boolean onTouchEvent(MotionEvent motionevent) {
		Log.v(TAG, "onTouchEvent..........");
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			Log.v(TAG, "onTouchEvent ACTION_DOWN  x=" + motionevent.getX() + " y=" + motionevent.getY());

			// A down event always records the point but still reaches the WebView, so a plain tap
			// works on the page.
			UpdateXY(motionevent.getX(), motionevent.getY());

			invalidate();
			break;
		}
		case MotionEvent.ACTION_UP: {
			Log.v(TAG, "onTouchEvent ACTION_UP  x=" + motionevent.getX() + " y=" + motionevent.getY());

			// A Y beyond getHeight means the finger was released below the view's lower edge; a
			// push fires only if a drag was active.
			if (motionevent.getY() > this.getHeight() && isDraging == true) {
				if (mListener != null) {
					mListener.onPush();
				}
			}

			// Clearing the flag and invalidating removes the overlay on the next draw.
			isDraging = false;

			invalidate();

			break;
		}
		case MotionEvent.ACTION_MOVE: {
			Log.v(TAG, "onTouchEvent ACTION_MOVE  x=" + motionevent.getX() + " y=" + motionevent.getY());

			// While dragging, move events are consumed and not passed on, so the page does not
			// scroll under the drag.
			if (isDraging == true) {
				UpdateXY(motionevent.getX(), motionevent.getY());

				invalidate();
				return true;
			}
			break;
		}
		default: {
		}

		}

		return super.onTouchEvent(motionevent);
	}

	public void setDragBgImage(Bitmap image) {
		mBgImage = image;
	}

	/**
	 * Recycles the previous image, so callers must not draw that bitmap after replacing it. An
	 * image set before startDrag is not shown, because startDrag switches back to the default
	 * icon.
	 */
	public void setDragImage(Bitmap image) {
		Bitmap oldbitmap = mImage;
		mImage = image;
		if (oldbitmap != null) {
			oldbitmap.recycle();
		}
		isSetBitmap = true;
	}

	public void setDragText(String string) {
		mText = string;
	}

	public void setOnPushListener(OnPushListener listener) {
		mListener = listener;
	}

	public void startDrag() {
		isDraging = true;
		isSetBitmap = false;
	}

	public interface OnPushListener {
		public void onPush();
	}

	/**
	 * Offsets from the touch point: a touch at (100, 200) puts the image centre at (90, 190) and
	 * the text baseline at (90, 210).
	 */
	private void UpdateXY(float x, float y) {
		image_x = x + IMAGE_WRAP_X;
		image_y = y + IMAGE_WRAP_Y;

		text_x = x + TEXT_WRAP_X;
		text_y = y + TEXT_WRAP_Y;
	}

}
