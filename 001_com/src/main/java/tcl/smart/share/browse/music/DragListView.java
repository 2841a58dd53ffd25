/*
 * A list that lets the user long-press a row and drag a floating copy of it; releasing in the
 * lower quarter of the list sends that row's song file to the connected device. Each touch-down is
 * recorded by onInterceptTouchEvent, which installs a long-click listener. The long click
 * snapshots the row into a bitmap and calls startDrag, which adds an ImageView window over the
 * screen. onTouchEvent then passes moves to onDrag, and on release calls stopDrag followed by
 * onDrop. The handler given through setHdle is handed on to the sender objects.
 */
package tcl.smart.share.browse.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;

import tcl.smart.share.browse.SendFile2TV;
import tcl.smart.share.browse.SendFile2TV_DLNA;

public class DragListView extends ListView {

	/**
	 * Adapter position where the drag began; onDrop reads the file path from the adapter at this
	 * position.
	 */
	private int dragSrcPosition;
	private int dragPosition;
	/**
	 * Touch point, first in list coordinates and then, once a long click starts a drag, relative
	 * to the dragged row's top-left corner.
	 */
	private int dragPointX;
	private int dragPointY;
	/**
	 * Difference between screen and view coordinates at touch-down, added so the floating window,
	 * which is placed in screen coordinates, lines up with the finger.
	 */
	private int dragOffsetX;
	private int dragOffsetY;

	private ImageView dragImageView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;

	private int scaledTouchSlop;
	private int upScrollBounce;
	/**
	 * downScrollBounce is set to three quarters of the list height when a drag starts, and onDrop
	 * compares the release y against it.
	 */
	private int downScrollBounce;

	/**
	 * Copy of the touch-down point for the long-click listener, because dragPointX and dragPointY
	 * are changed in place there.
	 */
	private int xx;
	private int yy;
	SendFile2TV SendMusic = null;
	SendFile2TV_DLNA sendMusic_dlna = null;
	private Context context1;
	/**
	 * First visible adapter position at touch-down, used to turn an adapter position into a child
	 * index.
	 */
	private int FirstVisiblePosition = 0;

	public  DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		context1 = context;
	}

	public Handler getHdle() {
		return hdle;
	}

	/**
	 * Moves the floating drag image and tracks the item under the finger.
	 */
	public void onDrag(int x, int y) {

		if (dragImageView != null) {
			dragImageView.setColorFilter(R.color.red);
			windowParams.alpha = 0.8f;
			// The window follows the finger: the screen offset aligns it, and subtracting the grab
			// point keeps the row where it was grabbed, e.g. finger y=300, grabbed 20px below the
			// row top, offset 100 gives y=380.
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;

			windowManager.updateViewLayout(dragImageView, windowParams);
		}

		// Points over gaps or outside rows give INVALID_POSITION, so the last valid row is kept.
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}

	}

	private Handler hdle;

	/**
	 * Finishes a drag; dropping in the lower quarter sends the dragged song to the TV.
	 */
	public void onDrop(int x, int y) {

		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}
		// A release above the first visible child sets the target to 0, and one below or right of
		// the last child sets it to the last adapter index.
		if (y < getChildAt(0).getTop()) {
			dragPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()
				|| (y > getChildAt(getChildCount() - 1).getTop() && x > getChildAt(
						getChildCount() - 1).getRight())) {
			dragPosition = getAdapter().getCount() - 1;
		}
		System.out.println("\ufffd\ufffd\u02bc,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,y=" + y);
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		// The file sent is the one at the row where the drag started, not the row it was dropped
		// on.
		String path = ((adapter.getItem(dragSrcPosition)).get("path"))
				.toString();
		// Only drops in the bottom quarter of the list send; device type 0 uses SendFile2TV and
		// any other type the DLNA sender, each given the stored handler.
		if(y>=downScrollBounce){
			if(SearchDeviceService.getDeviceType() ==  0){
				SendMusic = new SendFile2TV();
				SendMusic.setHdle(hdle);
				SendMusic.PlayOnTV(path, "music");
			}else{
				sendMusic_dlna = new SendFile2TV_DLNA();
				sendMusic_dlna.setHdle(hdle);
				sendMusic_dlna.PlayOnTV(path, "music");
			}		
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// On each touch-down the coordinates are recorded and a long-click listener installed;
		// other events get the normal list handling.
		if (action == MotionEvent.ACTION_DOWN) {
			return setOnItemLongClickListener(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// While a floating image exists, this view takes every event itself, so the list does not
		// scroll under the drag.
		if (dragImageView != null && dragPosition != INVALID_POSITION) {
			int action = ev.getAction();
			pointToPosition(dragPointX, dragPointY);

			switch (action) {
			case MotionEvent.ACTION_UP:
				int upX = (int) ev.getX();
				int upY = (int) ev.getY();
				stopDrag();
				onDrop(upX, upY);
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) ev.getX();
				int moveY = (int) ev.getY();
				onDrag(moveX, moveY);
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setHdle(Handler hdle) {
		this.hdle = hdle;
	}

	/**
	 * Runs on touch-down: it stores view and raw coordinates, then replaces the list's long-click
	 * listener with one that reads those stored values, and returns the list's own intercept
	 * decision.
	 */
	public boolean setOnItemLongClickListener(final MotionEvent ev) {
		xx = dragPointX = (int) ev.getX();
		yy = dragPointY = (int) ev.getY();
		dragOffsetX = (int) (ev.getRawX() - ev.getX());
		dragOffsetY = (int) (ev.getRawY() - ev.getY());

		FirstVisiblePosition = getFirstVisiblePosition();
		setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Vibrator vibrator = (Vibrator) context1
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
				int x = xx;
				int y = yy;

				// Both the source and the current target start at the row under the touch-down
				// point; if the point hits no row, no drag starts.
				dragSrcPosition = dragPosition = pointToPosition(xx, yy);
				if (dragPosition == INVALID_POSITION) {
					return false;
				}
				// getChildAt takes a visible-child index, so the first visible position captured
				// at touch-down is subtracted, e.g. adapter row 12 with row 10 at the top is child
				// 2.
				ViewGroup item = (ViewGroup) getChildAt(dragPosition
						- FirstVisiblePosition);
				dragPointX -= item.getLeft();
				dragPointY -= item.getTop();

				View dragger = item.findViewById(R.id.img);
				pointToPosition(dragPointX, dragPointY);
				// A drag starts only when the touch was no more than 20px left of the row's img
				// view, so that view works as the handle; returning false leaves the long click
				// unconsumed.
				if (dragger != null && x > (dragger.getLeft() - 20)) {
					downScrollBounce = getHeight() * 3 / 4;
					// The row's drawing cache is copied into a new bitmap, which becomes the
					// floating image.
					item.setDrawingCacheEnabled(true);
					Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());

					startDrag(bitmap, x, y);
				}
				return false;
			}
		});
		return super.onInterceptTouchEvent(ev);
	}

	// Creates the floating drag image
	public void startDrag(Bitmap bm, int x, int y) {
		// Any earlier floating window is removed first, so at most one exists.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The window takes neither focus nor touches, so events keep reaching this list, which
		// moves the window in onDrag; it is placed in screen coordinates from the top-left.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(
				"window");
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;
	}

	public void stopDrag() {
		// Does nothing when no drag is active, so it can be called on every release or
		// configuration change.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
}
