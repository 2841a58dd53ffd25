/*
 * Observes a ZoomState: update folds any pending turn into the view's own angle and asks for a
 * redraw, and onDraw rebuilds the matrix from the bitmap size, the angle, the zoom and the pan on
 * every frame.
 */
package tcl.smart.share.browse.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows one picture as its ZoomState says: fitted to the view, then zoomed, panned and turned in
 * steps of 90 degrees. A new picture starts unturned.
 */
public class ImageZoomView extends View implements Observer {
	private Bitmap mBitmap;
	private ZoomState mState;
	private int mAngle = 0;
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		mAngle = 0;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		// Detaching from the old state keeps it from redrawing this view after it is replaced.
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (mState.IsRota()) {
			// Adding 360 keeps the angle non-negative: from 0, a turn of -90 gives 270.
			mAngle = (mAngle + mState.getRota() + 360) % 360;
			// Clearing the flag keeps a later zoom or pan notification from applying the same turn
			// again.
			mState.SetIsRota(false);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmap.isRecycled() || mState == null) {
			return;
		}
		int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
		boolean turned = mAngle % 180 != 0;
		// A turned picture swaps its sides before fitting: 400x200 turned 90 degrees in an 800x600
		// view gives min(800/200, 600/400) = 1.5.
		float fit = Math.min(getWidth() / (float) (turned ? bh : bw), getHeight() / (float) (turned ? bw : bh));
		float scale = fit * mState.getZoom();
		mMatrix.reset();
		// Order matters: move the pan point to the origin, turn and scale around it, then place it
		// at the view's centre.
		mMatrix.postTranslate(-bw * mState.getPanX(), -bh * mState.getPanY());
		mMatrix.postRotate(mAngle);
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
	}
}
