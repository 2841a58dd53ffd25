package tcl.smart.share.browse;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the accelerometer and tells its listeners when the phone is shaken. The flag handed
 * on is the shake's side: true when the phone was flung to the left (negative x), false to the
 * right.
 */
public class ShakeDetector implements SensorEventListener {
	/** Acceleration change, in m/s^2 between two readings, that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 15f;
	/** A shake is reported at most once in this many milliseconds. */
	private static final long SHAKE_INTERVAL = 1000;

	public interface OnShakeListener {
		void onShake(boolean changeover);
	}

	private final SensorManager mSensorManager;
	private final List<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	private float mLastX, mLastY, mLastZ;
	private boolean mHasLast = false;
	/**
	 * Starts one interval in the past so that a shake at uptime near 0 still passes: 0 - (-1000) =
	 * 1000, which is not below 1000.
	 */
	private long mLastShake = -SHAKE_INTERVAL;

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/** Throws when the phone has no accelerometer. */
	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			throw new UnsupportedOperationException("no accelerometer");
		}
		mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
		// Drops the old reading so the first one after a restart only sets a baseline instead of
		// being compared with a stale value.
		mHasLast = false;
	}

	public synchronized void registerOnShakeListener(OnShakeListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void unregisterOnShakeListener(OnShakeListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - mLastX, dy = y - mLastY, dz = z - mLastZ;
		// The first reading has nothing to compare with; it only stores the baseline.
		boolean had = mHasLast;
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		mHasLast = true;
		// Example: (0, 0, 9.8) then (12, 0, 0) gives sqrt(144 + 96.04) ≈ 15.5, which reaches 15
		// and counts as a shake.
		if (!had || Math.sqrt(dx * dx + dy * dy + dz * dz) < SHAKE_THRESHOLD) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (now - mLastShake < SHAKE_INTERVAL) {
			return;
		}
		mLastShake = now;
		List<OnShakeListener> listeners;
		// Copy under the lock, then call outside it, so a listener may register or unregister from
		// onShake without breaking the loop.
		synchronized (this) {
			listeners = new ArrayList<OnShakeListener>(mListeners);
		}
		for (OnShakeListener l : listeners) {
			// True when x dropped between the two readings.
			l.onShake(dx < 0);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
