/*
 * Walks the air mouse from its launcher entry through the welcome and help screens into the tabbed
 * pad. It checks the exact lines TvStandIn receives on its touch and sensor parts. Each screen is
 * built from the intent the one before it recorded, and is kept in screens so that tearDown can
 * close them all. Touches go through touch, which first moves the paused main looper on by 20 ms.
 * Every wait idles that looper while it polls the TV's queues. setUp puts the TV's address and
 * main's static context in place before any screen needs them.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.main;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import standin.tv.TvStandIn;

/**
 * The air mouse from its launcher entry (welcome, help, tabs) to the TV stand-in on 9088 and
 * 9078, and the way back when the TV is not there.
 */
@RunWith(RobolectricTestRunner.class)
public class AirMouseTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers in the order they were built.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		tv = new TvStandIn();
		tv.start();
		main.ct = app; // what main's onCreate does
		SearchDeviceService.SetDeviceIP("127.0.0.1"); // what choosing the TV does
	}

	@After
	public void tearDown() {
		// Closes the latest screen first, so tabs go before the screens that led to them.
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
		tv.stop();
	}

	@Test
	public void tapMoveAndHomeReachTheTv() throws Exception {
		// Limiting the query to this package and matching the class by name checks that the
		// manifest really lists the welcome screen as a launcher entry.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Intent entry = null;
		for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(launch, 0)) {
			if (ri.activityInfo.name.equals(SomaWelcomeActivity.class.getName())) {
				entry = new Intent(launch).setClassName(app, ri.activityInfo.name);
			}
		}
		assertNotNull("the air mouse's launcher entry", entry);
		Activity welcome = start(SomaWelcomeActivity.class, entry);
		// Welcome starts help by itself. start checks that the recorded intent names the help
		// class.
		Activity help = start(SomaHelpScreenActivity.class, shadowOf(welcome).getNextStartedActivity());

		// the help pages: a swipe to the left shows the second page's dot
		View pages = help.findViewById(R.id.soma_flipper);
		// Goes from x 250 to 50 in five moves of 40 pixels each, a swipe to the left.
		swipe(pages, 250, 50);
		assertEquals(R.drawable.soma_point_slected, shadowOf(((ImageView) help.findViewById(R.id.soma_doc2)).getDrawable()).getCreatedFromResId());

		help.findViewById(R.id.soma_skip1).performClick();
		SomaTabActivity tabs = (SomaTabActivity) start(SomaTabActivity.class, shadowOf(help).getNextStartedActivity());
		// The touch tab runs in the tab activity's local activity manager under the id touch.
		Activity pad = tabs.getLocalActivityManager().getActivity("touch");
		View touch = pad.findViewById(R.id.soma_third_screen);
		// The pad sends these two lines by itself once its link is up, before any touch.
		awaitInput("3:3:0:320");
		awaitInput("3:3:1:470");

		touch(touch, MotionEvent.ACTION_DOWN, 50, 50);
		touch(touch, MotionEvent.ACTION_UP, 50, 50);
		// A tap, down then up with no move, produces two lines.
		awaitInput("1:1:272:1");
		awaitInput("1:1:272:0");

		touch(touch, MotionEvent.ACTION_DOWN, 50, 50);
		touch(touch, MotionEvent.ACTION_MOVE, 80, 60);
		// A 30-pixel move in x is scaled to 320 and doubled. On a 640-pixel-wide pad that is 30 *
		// 320 / 640 * 2 = 30, so the line ends in 30.
		awaitInput("1:2:0:" + Math.round(30f * 320 / touch.getWidth() * 2));
		touch(touch, MotionEvent.ACTION_UP, 80, 60);

		pad.findViewById(R.id.soma_home).performClick();
		awaitInput("0:1:102:1");
		awaitInput("0:1:102:0");
	}

	@Test
	public void openSensorDrawerStreamsReadings() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(light);
		Activity pad = touchTab();
		SlidingDrawer drawer = (SlidingDrawer) pad.findViewById(R.id.soma_power_switch);
		drawer.findViewById(R.id.soma_handle).performClick();
		// A second of virtual time lets the drawer's opening animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isOpened());

		// a reading goes out once 40 ms have passed since the last one that went
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		sensors(sensors, accelerometer, 0.5f, 9.5f, 1.25f);
		awaitIn(tv.sensorPart.readings, "1:0.5,9.5,1.25");
		// a sensor with one value goes out with the other two at 0
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// A light event carries a single value.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 120f }).build());
		awaitIn(tv.sensorPart.readings, "5:120.0,0.0,0.0");

		drawer.findViewById(R.id.soma_handle).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Closing the drawer must unregister every sensor listener.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void withoutTheTvItAsksToTryAgain() throws Exception {
		// Both parts go down before the tab opens, so its first connection fails.
		tv.touchPart.stop();
		tv.sensorPart.stop();
		touchTab();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.soma_socket_unconnect), shadowOf(dialog).getMessage().toString());

		tv.touchPart.start();
		tv.sensorPart.start();
		// The positive button retries. The restarted parts then receive the pad's first line
		// again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		awaitInput("3:3:1:470");
	}

	@Test
	public void fromTheFourthEntryTheTabsOpenDirectly() {
		// With 3 stored, welcome goes straight to the tabs and stores 4.
		app.getSharedPreferences("SomatosensoryControl", Context.MODE_PRIVATE).edit().putInt("number", 3).commit();
		Activity welcome = Robolectric.buildActivity(SomaWelcomeActivity.class).setup().get();
		assertEquals(SomaTabActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, app.getSharedPreferences("SomatosensoryControl", Context.MODE_PRIVATE).getInt("number", 0));
	}

	/** The air mouse's tabs as the help screen starts them, on the touch tab. */
	private Activity touchTab() {
		// Starts the tabs directly, skipping welcome and help.
		SomaTabActivity tabs = (SomaTabActivity) start(SomaTabActivity.class, new Intent(app, SomaTabActivity.class));
		return tabs.getLocalActivityManager().getActivity("touch");
	}

	private static void sensors(SensorManager sensors, Sensor sensor, float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { x, y, z }).build());
	}

	private void awaitInput(String want) throws Exception {
		awaitIn(tv.touchPart.inputs, want);
		// the pad's sender empties its one key slot just after it has sent a key: a touch in
		// between is lost, as a real finger never comes that soon
		Thread.sleep(200);
	}

	private void awaitIn(BlockingQueue<String> queue, String want) throws Exception {
		// Waits up to 60 s. Each round runs the main looper's pending work and then waits 50 ms on
		// the queue.
		long end = System.currentTimeMillis() + 60000;
		List<String> seen = new ArrayList<>();
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			String got = queue.poll(50, TimeUnit.MILLISECONDS);
			// Lines that come before the wanted one are taken off the queue and kept only for the
			// failure message. A later wait therefore sees only newer lines.
			if (want.equals(got)) {
				return;
			}
			if (got != null) {
				seen.add(got);
			}
		}
		// Reached only on timeout. Comparing want with null fails and reports every line the TV
		// got.
		assertEquals("the TV got " + seen, want, null);
	}

	private static void swipe(View v, float from, float to) {
		touch(v, MotionEvent.ACTION_DOWN, from, 100);
		for (int i = 1; i <= 5; i++) {
			touch(v, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, 100);
		}
		touch(v, MotionEvent.ACTION_UP, to, 100);
	}

	private static void touch(View v, int action, float x, float y) {
		// Advancing the paused looper's clock gives each event a later time than the last and runs
		// any work already posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event was obtained from the pool and is handed back once dispatched.
		e.recycle();
	}

	private Activity start(Class<? extends Activity> type, Intent intent) {
		// Fails early if the previous screen started some other class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}
}
