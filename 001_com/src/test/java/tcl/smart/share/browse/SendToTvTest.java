package tcl.smart.share.browse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.MainService;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.NetThreadHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.cybergarage.net.HostInterface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.tv.Playback;
import standin.tv.TvStandIn;

/**
 * With the TV stand-in found and chosen in ConnectActivity, a photo dragged and a
 * song folder shaken from the browser go to the TV, which fetches them from the phone; the control
 * screen steps, pauses, sets the volume and follows the end of a song. One subclass a protocol.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SendToTvTest {
	private final int deviceType;
	private final Class<? extends Activity> control;
	private final Application app = RuntimeEnvironment.getApplication();
	private TvStandIn tv;
	private Playback player;
	private ServiceController<NetThreadHelper> discovery;
	private ServiceController<MainService> service;
	private ActivityController<BrowseActivity> browse;
	private File camera, music;

	SendToTvTest(int deviceType, Class<? extends Activity> control) {
		this.deviceType = deviceType;
		this.control = control;
	}

	@Before
	public void setUp() throws Exception {
		HostInterface.setInterface("127.0.0.1");
		tv = new TvStandIn().start();
		player = deviceType == 1 ? tv.dlnaRenderer : tv.player;
		if (deviceType == 1) { // a TV that speaks DLNA only
			tv.ownDiscovery.stop();
			tv.netSocket.stop();
		}
		SQLiteDatabase db = BrowseTest.MediaStore.open();
		File sd = Environment.getExternalStorageDirectory();
		camera = new File(sd, "DCIM/Camera");
		music = new File(sd, "Music");
		for (String name : new String[] {"a.jpg", "b.jpg"}) {
			db.execSQL("INSERT INTO images_media (_data) VALUES (?)", new Object[] {write(camera, name)});
		}
		for (String name : new String[] {"one.mp3", "two.mp3"}) {
			BrowseTest.MediaStore.addSong(write(music, name));
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// MainService finds the TV, the user chooses it
		main.ct = app;
		discovery = Robolectric.buildService(NetThreadHelper.class).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, NetThreadHelper.class),
				new ComponentName(app, NetThreadHelper.class), discovery.get().onBind(null));
		service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		waitFor(() -> MainService.getDeviceList().size() == 1
				&& MainService.getDeviceList().get(0).getDeviceType() == deviceType);
		ListView list = Robolectric.buildActivity(ConnectActivity.class).setup().get().findViewById(R.id.listview);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		waitFor(() -> deviceType == 1 ? MainService.ms != null && MainService.ms.isRunning()
				&& MainService.rmc.isDeviceOnline(SearchDeviceService.GetDeviceUuidID())
				: MainService.sendCommand(159, "") && "MS801".equals(MainService.clienttype));
	}

	@After
	public void tearDown() {
		if (browse != null) {
			browse.stop().destroy();
		}
		service.destroy();
		discovery.destroy();
		tv.stop();
	}

	private static String write(File dir, String name) throws Exception {
		dir.mkdirs();
		byte[] data = new byte[4096];
		new Random(name.hashCode()).nextBytes(data);
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	@Test
	public void aPhotoAndASongGoToTheTvAndPlayThere() throws Exception {
		browse = Robolectric.buildActivity(BrowseActivity.class).setup();
		waitFor(() -> BrowseActivity.tabHost != null && grid(R.id.framelayoutpicturecontent) != null);

		// the first photo of the folder dragged onto the TV bar; a shake moves on to the next
		player.playMillis = 60000;
		grid(R.id.framelayoutpicturecontent).performItemClick(null, 0, 0);
		waitFor(() -> grid(R.id.framelayoutpicturecontent).getAdapter() instanceof LoadBitbmpAdapter);
		BrowseTest.dragFirstToTv(grid(R.id.framelayoutpicturecontent));
		ActivityController<? extends Activity> screen = openControl();
		String photo = title(screen);
		assertArrayEquals(Files.readAllBytes(new File(camera, photo).toPath()), player.getFetched());
		String next = photo.equals("a.jpg") ? "b.jpg" : "a.jpg";
		BrowseTest.shake();
		awaitPlaying(screen, new File(camera, next));
		close(screen);

		// the music folder shaken to the TV: it plays, pauses, takes the volume; at the end of
		// the song the next one in the folder follows
		player.playMillis = 8000;
		browse.resume();
		BrowseActivity.tabHost.setCurrentTab(1);
		BrowseTest.shake();
		ActivityController<? extends Activity> playing = openControl();
		String song = title(playing);
		assertArrayEquals(Files.readAllBytes(new File(music, song).toPath()), player.getFetched());
		waitFor(() -> "00:00:08".equals(text(playing, R.id.time02))); // the length the TV tells
		playing.get().findViewById(R.id.start).performClick();
		waitFor(() -> "PAUSED_PLAYBACK".equals(player.getState()));
		playing.get().findViewById(R.id.start).performClick();
		waitFor(() -> "PLAYING".equals(player.getState()));
		playing.get().findViewById(R.id.vio).performClick();
		SeekBar volume = playing.get().findViewById(R.id.seekbar_green);
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 9, true);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		waitFor(() -> player.getVolume() == 60); // 9 of 15
		awaitPlaying(playing, new File(music, song.equals("one.mp3") ? "two.mp3" : "one.mp3"));
		close(playing);

		// the phone's file server gives the shared storage's files, not the app's own
		File own = new File(app.getFilesDir(), "own.dat");
		Files.write(own.toPath(), new byte[] {1});
		assertEquals(403, ((HttpURLConnection) new URL("http://127.0.0.1:7983" + own.getPath()).openConnection()).getResponseCode());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the phone's clock keeps up
			Thread.interrupted(); // the control screens' handlers interrupt the main thread, here the test's
		}
	}

	private GridView grid(int frame) {
		FrameLayout content = browse.get().findViewById(frame);
		return content.getChildCount() == 0 ? null : (GridView) content.getChildAt(0);
	}

	private static String text(ActivityController<? extends Activity> screen, int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	private static String title(ActivityController<? extends Activity> screen) {
		return text(screen, R.id.titile);
	}

	/** Opens the control screen that the send started, once the TV plays (its loading dialog has gone). */
	private ActivityController<? extends Activity> openControl() throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(browse.get()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(control.getName())) {
				started[0] = next;
			}
			return started[0] != null;
		});
		browse.pause();
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(control, started[0]).setup();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !loading());
		assertEquals(started[0].getStringExtra("name"), title(screen));
		return screen;
	}

	/** The control screen's loading dialog shows (until the TV plays). */
	private boolean loading() {
		return ((ProgressDialog) ReflectionHelpers.getStaticField(control, "Progressshow")).isShowing();
	}

	/** Waits until the screen names the file, the TV plays what it fetched of it and the screen has seen it. */
	private void awaitPlaying(ActivityController<? extends Activity> screen, File file) throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		waitFor(() -> file.getName().equals(title(screen)) && Arrays.equals(data, player.getFetched())
				&& "PLAYING".equals(player.getState()) && !loading());
	}

	/** Leaves the control screen by the back key; waits until the TV stopped and the screen stopped asking it. */
	private void close(ActivityController<? extends Activity> screen) throws Exception {
		screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> "STOPPED".equals(player.getState()));
		screen.pause().stop().destroy();
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PlayControl.MainControlThread
				|| t instanceof PlayControl_DLNA.MainControlThread || t instanceof PlayControl.GetPlayStateThread
				|| t instanceof PlayControl_DLNA.GetPlayStateThread));
	}
}
