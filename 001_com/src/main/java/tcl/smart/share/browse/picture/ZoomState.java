package tcl.smart.share.browse.picture;

import java.util.Observable;

/**
 * What ImageZoomView shows of its picture: the zoom (1 = the picture fits the view), the pan (the
 * point of the picture, as fractions of its width and height, that sits in the middle of the view;
 * 0.5/0.5 centres it) and a pending turn of rota degrees that the view applies once when isRota is
 * set. Each setter marks the state changed; notifyObservers() then redraws the view.
 */
public class ZoomState extends Observable {
	private float mZoom = 1f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;
	private int mRota = 0;
	private boolean mIsRota = false;

	public float getZoom() {
		return mZoom;
	}

	/**
	 * Setters only mark the change, so several can be made before one notifyObservers redraws
	 * once.
	 */
	public void setZoom(float zoom) {
		mZoom = zoom;
		setChanged();
	}

	public float getPanX() {
		return mPanX;
	}

	public void setPanX(float panX) {
		mPanX = panX;
		setChanged();
	}

	public float getPanY() {
		return mPanY;
	}

	public void setPanY(float panY) {
		mPanY = panY;
		setChanged();
	}

	public int getRota() {
		return mRota;
	}

	/**
	 * A relative turn added to the view's angle, applied only while isRota is set.
	 */
	public void setRota(int rota) {
		mRota = rota;
		setChanged();
	}

	public boolean IsRota() {
		return mIsRota;
	}

	public void SetIsRota(boolean isRota) {
		mIsRota = isRota;
		setChanged();
	}
}
