/*
 * A grid that lets the user long-press an item, drag a floating snapshot of it, and release it low
 * in the grid to send that item to a TV. A finger-down event is intercepted to record its
 * coordinates and install a long-click listener; the long click captures the item's bitmap and
 * calls startDrag, which adds an overlay window. While that overlay exists, onTouchEvent takes
 * every event, moving it through onDrag and, on release, removing it and calling onDrop. onDrop
 * chooses SendFile2TV or SendFile2TV_DLNA from the device type and hands it the Handler stored by
 * setHdle.
 */
package tcl.smart.share.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;

public class DragGridView extends GridView {
	private ImageView dragImageView;
	private int dragSrcPosition;
	private int dragPosition;
	/**
	 * Touch position inside the pressed item, subtracted so the overlay keeps the same spot under
	 * the finger.
	 */
	private int dragPointX;
	private int dragPointY;
	/**
	 * Raw screen coordinate minus view coordinate at press time, i.e. the grid's offset on screen,
	 * used to turn view coordinates into overlay window coordinates.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private int scaledTouchSlop;
	/**
	 * Recomputed at each drag start; a drop at or below downScrollBounce triggers a send.
	 */
	private int upScrollBounce;
	private int downScrollBounce;
	private int x, y, rx, ry;
	private int FirstVisiblePosition;
	private Context context1;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		context1 = context;
	}

	public Handler getHdle() {
		return hdle;
	}

	private Handler hdle;
	private SendFile2TV SendMovie = null;
	private SendFile2TV_DLNA sendMovie_dlna = null;
	private boolean issendnow = false;

	public void onDrag(int x, int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;// 拖动时的透明度
			// Places the overlay at the item's screen origin shifted by the finger's travel:
			// pressing at x 150 in an item whose left is 100, with the grid 20 pixels from the
			// screen edge, gives 150 - 50 + 20 = 120.
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;

			windowManager.updateViewLayout(dragImageView, windowParams); // 拖动时更新显示位置
		}
		// Points between items give INVALID_POSITION, so the last valid target is kept.
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}
	}

	public void onDrop(int x, int y) {
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}
		// 超出上边界
		if (y < getChildAt(0).getTop()) {
			dragPosition = 0;
		}
		// 超出下边界
		else if (y > getChildAt(getChildCount() - 1).getBottom()
				|| (y > getChildAt(getChildCount() - 1).getTop() && x > getChildAt(
						getChildCount() - 1).getRight())) {
			dragPosition = getAdapter().getCount() - 1;
		}

		int tab_id = BrowseActivity.tabHost.getCurrentTab();

		if (SearchDeviceService.getDeviceType() == 0) {
			SendMovie = new SendFile2TV();
			SendMovie.setHdle(hdle);
		} else {
			sendMovie_dlna = new SendFile2TV_DLNA();
			sendMovie_dlna.setHdle(hdle);

		}

		// Only a drop in the lower band sends anything; the path comes from dragSrcPosition, the
		// item where the drag began, and worklayer 0 means an ImageAdapter of folders while other
		// values mean a LoadBitbmpAdapter of files.
		if (y >= downScrollBounce) {
			if (BrowseActivity.worklayer == 0) {

				ImageAdapter adpt = (ImageAdapter) this.getAdapter();
				String path = (String) adpt.getItem(dragSrcPosition);

				// Tab 0 sends a picture folder, tab 1 a music folder and any other tab a movie
				// folder.
				if (tab_id == 0) {
					if (SearchDeviceService.getDeviceType() == 1)
						sendMovie_dlna.PlayFolderOnTv(path, "picture_folder");
					else
						SendMovie.PlayFolderOnTv(path, "picture_folder");
				} else if (tab_id == 1) {
					if (SearchDeviceService.getDeviceType() == 0)

						SendMovie.PlayFolderOnTv(path, "music_folder");
					else
						sendMovie_dlna.PlayFolderOnTv(path, "music_folder");
				} else {
					if (SearchDeviceService.getDeviceType() == 0)
						SendMovie.PlayFolderOnTv(path, "movie_folder");
					else
						sendMovie_dlna.PlayFolderOnTv(path, "movie_folder");
				}
			} else {
				// Tab 0 sends a single picture and any other tab a single movie.
				if (tab_id == 0) {
					LoadBitbmpAdapter adpt = (LoadBitbmpAdapter) this
							.getAdapter();
					String path = (String) adpt.getItem(dragSrcPosition);
					if (SearchDeviceService.getDeviceType() == 0)
						SendMovie.PlayOnTV(path, "picture");
					else
						sendMovie_dlna.PlayOnTV(path, "picture");

				} else {
					LoadBitbmpAdapter adpt = (LoadBitbmpAdapter) this
							.getAdapter();
					String path = (String) adpt.getItem(dragSrcPosition);
					if (SearchDeviceService.getDeviceType() == 0)
						SendMovie.PlayOnTV(path, "movie");
					else
						sendMovie_dlna.PlayOnTV(path, "movie");

				}
			}

		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every finger-down re-records the press coordinates and re-installs the long-click
		// listener, so a later long click reads this press's position.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			return setOnItemLongClickListener(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Log.v("lyr", "DragGridView click return key");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While an overlay is showing, all touch events are consumed here instead of scrolling the
		// grid; stopDrag runs before onDrop so the overlay is gone before sending starts.
		if (dragImageView != null && dragPosition != INVALID_POSITION) {

			int upX = 0;
			int upY = 0;
			int moveX = 0;
			int moveY = 0;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				upX = (int) ev.getX();
				upY = (int) ev.getY();
				stopDrag();
				onDrop(upX, upY);
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				onDrag(moveX, moveY);
				break;
			default:
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setHdle(Handler hdle) {

		this.hdle = hdle;
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
	}

	public boolean setOnItemLongClickListener(MotionEvent ev) {
		x = (int) ev.getX();
		y = (int) ev.getY();
		rx = (int) ev.getRawX();
		ry = (int) ev.getRawY();

		FirstVisiblePosition = this.getFirstVisiblePosition();
		this.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				((Vibrator) context1.getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(100);

				// Adapter position of the press; subtracting FirstVisiblePosition turns it into an
				// index among the visible child views.
				dragSrcPosition = dragPosition = pointToPosition(x, y);
				if (dragPosition == INVALID_POSITION) {
					return false;
				}
				ViewGroup item = (ViewGroup) getChildAt(dragPosition
						- FirstVisiblePosition);

				dragPointX = x - item.getLeft();
				dragPointY = y - item.getTop();
				dragOffsetX = rx - x;
				dragOffsetY = ry - y;

				View dragger = item.findViewById(R.id.item_image);
				// A drag starts only when the press lies inside the item_image view's bounds, with
				// 20 pixels of slack below it; a press elsewhere only vibrates.
				if (dragger != null && dragPointX > dragger.getLeft()
						&& dragPointX < dragger.getRight()
						&& dragPointY > dragger.getTop()
						&& dragPointY < dragger.getBottom() + 20) {
					// For a grid 800 high pressed at y 300, downScrollBounce is the larger of 300
					// plus the touch slop and 600, so the drop band never reaches above the bottom
					// quarter.
					upScrollBounce = Math.min(y - scaledTouchSlop,
							getHeight() / 4);
					downScrollBounce = Math.max(y + scaledTouchSlop,
							getHeight() * 3 / 4);
					item.setDrawingCacheEnabled(true);
					Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
					startDrag(bm, x, y);
				}
				return false;
			}
		});
		return super.onInterceptTouchEvent(ev);
	}

	public void startDrag(Bitmap bm, int x, int y) {
		// Removes any earlier overlay so at most one is on screen.
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Not focusable and not touchable, so the overlay never takes input and touch events keep
		// reaching the grid.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);

		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;
	}

	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
}
