/*
 * Turns touches on a picture view into pan, zoom, tap and swipe actions. With one finger, moves
 * shift the shared ZoomState's pan, a release within 5 px of the press toggles the
 * PictureShowActivity controller, and a drag of more than 50 px steps its gallery with
 * wrap-around. With two fingers, the change in their distance scales the zoom. Every event ends
 * with notifyObservers on the state, so setZoomState and setHandlerview must be called before any
 * touch arrives.
 */
package tcl.smart.share.browse.picture;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SimpleZoomListener implements View.OnTouchListener {

	/**
	 * Set to 1 after a swipe to the next picture and 2 after a swipe to the previous one; it is
	 * never reset here.
	 */
	public static int anim_in = 0;

	private ZoomState mState;
	private float mGap;
	private boolean isOneClick;
	private boolean isOneDrag;
	/**
	 * Cleared by any two-finger move, so one-finger panning stays off until the next ACTION_DOWN.
	 */
	private boolean notmutimove;
	/**
	 * eX and ox keep the press position; bX and bY are the pan reference, updated on each pan
	 * step.
	 */
	private float eX, eY, bX, bY, ox;
	private Runnable update;
	private Handler handlerview;

	public Handler getHandlerview() {
		return handlerview;
	}

	public void setHandlerview(Handler handlerview) {
		this.handlerview = handlerview;
	}

	public void setUpdate(Runnable update) {
		this.update = update;
	}

	public Runnable getUpdate() {
		return this.update;
	}

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	/**
	 * Euclidean distance, with arguments ordered x0, x1, y0, y1; for example (0, 3, 0, 4) gives 5.
	 */
	private float getGap(float one, float two, float three, float four) {

		double xx = Math.pow(((one) - (two)), 2);
		double yy = Math.pow(((three) - (four)), 2);
		return (float) Math.pow(xx + yy, 0.5);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int pointCount = event.getPointerCount();
		if (pointCount == 1) {
			float x = event.getX();
			float y = event.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isOneClick = true;
				isOneDrag = false;
				notmutimove = true;
				eX = x;
				bX = x;
				ox = x;
				bY = y;
				break;
			case MotionEvent.ACTION_UP:

				if (isOneClick == true) {
					handlerview.removeCallbacks(update);
					if (PictureShowActivity.isControllerShow
							|| PictureShowActivity.isGalleryShow) {
						PictureShowActivity.cancelDelayHide();
						PictureShowActivity.hideController();
						
					} else {
						Log.v("psm", " test: PictureShowActivity  ");

						PictureShowActivity.showController();
						PictureShowActivity.hideControllerDelay();

					}
				}

				// A swipe counts only after a pan step has run (isOneDrag); moving left past the
				// last item wraps to index 0.
				if ((eX - x > 50) && isOneDrag) {

					int index = 0;
					if (PictureShowActivity.gallery.getSelectedItemPosition() == PictureShowActivity.gallery
							.getCount() - 1) {
						index = 0;
					} else {
						index = PictureShowActivity.gallery
								.getSelectedItemPosition() + 1;
					}
					PictureShowActivity.gallery.setSelection(index, true);

					anim_in = 1;
				} else if ((x - eX > 50) && isOneDrag) {
					int index = 0;
					// Moving right from the first item wraps to the last.
					if (PictureShowActivity.gallery.getSelectedItemPosition() == 0) {
						index = PictureShowActivity.gallery.getCount() - 1;
					} else {
						index = PictureShowActivity.gallery
								.getSelectedItemPosition() - 1;

					}
					PictureShowActivity.gallery.setSelection(index, true);

					anim_in = 2;
				}
				// falls through: the pan update also runs on release
			case MotionEvent.ACTION_MOVE:
				// The step is a fraction of the view size, so a 100 px move on a 1000 px wide view
				// lowers panX by 0.1.
				float dx = (x - bX) / v.getWidth();
				float dy = (y - bY) / v.getHeight();

				if (notmutimove) {
					mState.setPanX(mState.getPanX() - dx);
					mState.setPanY(mState.getPanY() - dy);

					bX = x;
					bY = y;
					isOneDrag = true;
				}

				// Only horizontal travel from the press is tested: squared distance up to 25 means
				// within 5 px.
				if (((x - ox) * (x - ox) <= 25)) {
					isOneClick = true;
				} else {
					isOneClick = false;
				}

				break;
			}
		}
		if (pointCount == 2) {
			float fx0 = event.getX(0);
			float fy0 = event.getY(0);
			float fx1 = event.getX(1);
			float fy1 = event.getY(1);

			float newGap = getGap(fx0, fx1, fy0, fy1);

			switch (action) {
			case MotionEvent.ACTION_POINTER_2_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				mGap = newGap;
				break;
			case MotionEvent.ACTION_MOVE:
				isOneClick = false;
				isOneDrag = false;
				notmutimove = false;

				// Relative gap change; a gap growing from 100 to 150 gives w = 0.5 and a zoom
				// factor of about 1.41.
				float w = (newGap - mGap) / mGap;

				Log.d("Gap", String.valueOf((float) Math.pow(20.0D, w)));

				// Scale is 2^w, so doubling the gap doubles the zoom; the result is floored at 0.5.
				float t = mState.getZoom() * (float) Math.pow(2.0D, w);

				if (t < 0.5F) {
					t = 0.5F;
				}
				mState.setZoom(t);

				mGap = newGap;
				break;
			// When pointer 0 lifts, the pan reference moves to the remaining finger so the next
			// one-finger move does not jump.
			case MotionEvent.ACTION_POINTER_UP:
				isOneDrag = false;

				bX = fx1;
				bY = fy1;
				break;
			// When pointer 1 lifts, pointer 0 remains and becomes the pan reference.
			case MotionEvent.ACTION_POINTER_2_UP:
				isOneDrag = false;

				bX = fx0;
				bY = fy0;
			}
		}

		mState.notifyObservers();
		// Every event is consumed so the view keeps receiving the rest of the gesture.
		return true;
	}
}
