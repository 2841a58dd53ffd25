package tcl.smart.share.browse.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical volume scale of 15 steps, lit from the bottom up to the current volume. Touching it
 * sets the volume from the touched height and tells the listener.
 */
public class SoundView extends View {
	public static final int MAX = 15;

	public interface OnVolumeChangedListener {
		void setYourVolume(int index);
	}

	private OnVolumeChangedListener mListener;
	private int mIndex;
	private Paint mOn = new Paint();
	private Paint mOff = new Paint();

	/** Starts at the music stream's volume. */
	public SoundView(Context context) {
		// Sets up the paints; the index is then replaced by the stream volume.
		this(context, 0);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Scales the stream volume to 0..15, truncating: 5 of 10 gives 7. The max(1) keeps a zero
		// maximum from dividing by zero.
		mIndex = am.getStreamVolume(AudioManager.STREAM_MUSIC) * MAX
				/ Math.max(1, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}

	/** Starts at the given volume, 0 to 15. */
	public SoundView(Context context, int index) {
		super(context);
		mIndex = Math.max(0, Math.min(MAX, index));
		mOn.setColor(Color.GREEN);
		mOff.setColor(Color.DKGRAY);
	}

	public void setOnVolumeChangeListener(OnVolumeChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = getHeight() / (float) MAX;
		for (int i = 0; i < MAX; i++) {
			// Step 0 is the bottom one. It is lit when i < mIndex, so 0 lights none and 15 lights
			// all.
			float bottom = getHeight() - i * step;
			canvas.drawRect(2, bottom - step + 2, getWidth() - 2, bottom, i < mIndex ? mOn : mOff);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touched height to steps, rounded up: in a 300 px view, y = 290 gives 0.5, so 1. Touches
		// outside the view clamp to 0 or 15. Down, move and up each set the volume and notify.
		int index = (int) Math.ceil((getHeight() - event.getY()) * MAX / Math.max(1, getHeight()));
		mIndex = Math.max(0, Math.min(MAX, index));
		invalidate();
		if (mListener != null) {
			mListener.setYourVolume(mIndex);
		}
		return true;
	}
}
