/*
 * Drives the karaoke app in Robolectric from its launcher activity and checks how it starts: the
 * splash, the hot charts in MainActivity's body, the title and back button following the screens,
 * the playing tab's offer of a saved TV address, and the options menu. start() and stop() are
 * static and keep the created services in a static list, so other test classes can call them to
 * reach the same started app, and must call stop() afterwards. waitFor() and current() are shared
 * the same way, and waitFor() lets the main looper and real background threads advance together
 * until a condition holds. Tests that need songs start a SongServerStandIn on port 80 from a
 * catalogue written into a temporary folder, and tearDown() stops it along with the services.
 */
package com.ralsadex.kwktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.musiclibrary.MusicBdActivity;
import com.ralsadex.kwktv.musiclibrary.MusicHotActivity;
import com.ralsadex.kwktv.playing.MyService;
import com.ralsadex.kwktv.upgrade.UpgradeService;
import com.ralsadex.multiscreen.interactive.improve.ShareIpToOtherApk;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.NetThreadHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.songs.SongServerStandIn;

/**
 * The start of the karaoke app: the launch test of the README, the tabs with the title stack
 * and back, the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class KaraokeStartTest {
    /**
     * Package name of the multiscreen app; installMultiscreen() installs a package under it so
     * that createPackageContext in multiscreenSaved() can open that app's context.
     */
    private static final String MULTISCREEN = "com.ralsadex.multiscreen.interactive.improve";
    /**
     * Filled by start() and emptied by stop(); it is static because start() is static and called
     * from other test classes, so whichever class tears down can destroy the services.
     */
    private static final List<ServiceController<? extends Service>> services =
            new ArrayList<ServiceController<? extends Service>>();
    /** the splash that the last start() followed */
    public static ActivityController<? extends Activity> splash;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Null unless the test called songServer(); tearDown() checks it so that tests without a
     * server still pass.
     */
    private SongServerStandIn songs;

    /**
     * Starts the app as the launcher does: the activity that the manifest gives MAIN/LAUNCHER, with
     * the services it binds created as Android creates them, then the splash that it starts, which
     * loads the hot charts into the body.
     */
    public static MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package manager lacks getSdkSandboxPackageName, which SDK 35 asks when an
        // ActivityGroup starts a screen while this flag is on; with it off the screens start.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // The services are created and their binders registered before the launcher activity is
        // built, so the binding the activity does during setup already finds them.
        services.add(bindable(MyService.class));
        services.add(bindable(NetThreadHelper.class));
        // The launcher activity is found from the manifest's MAIN/LAUNCHER filter, limited to this
        // package, instead of being named here; resolveActivity gives null if no activity declares
        // that filter, and the next step then throws.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Intent launch = new Intent(main).setClassName(app, launcher.activityInfo.name);
        // setup() runs the activity up to resumed and visible; the cast fails unless the launcher
        // activity is MainActivity.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Running what the launcher activity posted to the main looper lets it start the splash;
        // getNextStartedActivity then takes that intent off the queue, and if there is none, next
        // is null and building the splash throws.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The splash is built from the very intent the activity sent, so its class and extras are
        // the ones the app chose, and it is kept in splash for tests to inspect or pause.
        splash = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        return activity;
    }

    /**
     * Creates the service, which runs its onCreate, and tells the shadow application to answer a
     * bindService for this intent with the binder that onBind returns; onBind is called once,
     * here, not when the app binds.
     */
    private static <T extends Service> ServiceController<T> bindable(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        ServiceController<T> service = Robolectric.buildService(cls, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.get().onBind(intent));
        return service;
    }

    /** Stops the services that start() created, which hold sockets and threads. */
    public static void stop() {
        // Each service is destroyed once, and the list is then cleared so that a later stop()
        // without a start() does nothing.
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
    }

    @After
    public void tearDown() {
        stop();
        if (songs != null) {
            songs.stop();
        }
    }

    /** The song-server stand-in with two hot charts. */
    private void songServer() throws Exception {
        // One song, s1, is listed in both charts, ids 5 and 8; the hot list is expected in this
        // order, so its row 1 is "Karaoke requests".
        File catalogue = folder.newFile("catalogue.json");
        Files.writeString(catalogue.toPath(), "{\"songs\":[{\"id\":\"s1\",\"name\":\"Song 1\",\"album\":\"B\",\"artist\":\"A\"}],"
                + "\"charts\":[{\"id\":\"5\",\"name\":\"New songs first\",\"pic\":\"\",\"smallpic\":\"\",\"sublist\":\"\",\"songs\":[\"s1\"]},"
                + "{\"id\":\"8\",\"name\":\"Karaoke requests\",\"pic\":\"\",\"smallpic\":\"\",\"sublist\":\"\",\"songs\":[\"s1\"]}]}");
        songs = new SongServerStandIn(catalogue, 80).start();
    }

    /** Runs the main looper, its clock going on with the wall clock, until done (a minute at most). */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // The deadline is counted in wall-clock time, so a condition that never holds fails after
        // 60000 ms whatever the looper's clock says.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Each pass moves the looper's clock on 20 ms and runs every task due by then; the
            // condition is checked before the deadline, so one that holds on the last pass still
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            // Sleeping lets the server and the app's background threads, which run in real time,
            // answer between passes, so each pass costs about 20 ms on both clocks.
            Thread.sleep(20);
        }
    }

    /** The screen shown in MainActivity's body. */
    public static Activity current() {
        // Reads the static MainActivity.group, so it needs a started app; the body's screens run
        // under its LocalActivityManager, and the current activity is the screen last shown.
        return MainActivity.group.getLocalActivityManager().getCurrentActivity();
    }

    /** Waits for the body to show a cls with its list loaded. */
    private static ListView shown(final Class<?> cls) throws Exception {
        // Each part of the check guards the next: while the body changes, findViewById can give
        // null, and the list counts as loaded only once its adapter is non-null.
        waitFor(cls.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                View list = current().findViewById(R.id.pull_down_view);
                return cls.isInstance(current()) && list != null
                        && ((PullDownView) list).getListView().getAdapter() != null;
            }
        });
        // Being current is not enough: the screen's window must also be the first child of
        // MainActivity.bodyLayout, which proves that the body shows it.
        assertSame(current().getWindow().getDecorView(), MainActivity.bodyLayout.getChildAt(0));
        return ((PullDownView) current().findViewById(R.id.pull_down_view)).getListView();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.titltextId)).getText().toString();
    }

    private static boolean backShows(MainActivity main) {
        return main.findViewById(R.id.backId).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchShowsTheSplashThenTheHotChartsInTheBody() throws Exception {
        songServer();
        MainActivity main = start();
        assertNotNull(MainActivity.myService);
        assertNotNull(MainActivity.netThreadHelper);
        assertNotNull(MainActivity.pl);
        assertEquals("Version  1.0", ((TextView) splash.get().findViewById(R.id.welcome_versionNumber))
                .getText().toString());

        ListView charts = shown(MusicHotActivity.class);
        // Footer rows are left out of the count, so 2 is the catalogue's two charts.
        assertEquals(2, charts.getAdapter().getCount() - charts.getFooterViewsCount());
        assertEquals("Karaoke", title(main));
        assertTrue(!backShows(main));
        assertEquals("Recordings", ((TextView) main.findViewById(R.id.otherId)).getText().toString());

        // The splash finishes on its own; waitFor advances the looper clock until it does.
        waitFor("end of the splash", new Callable<Boolean>() {
            public Boolean call() {
                return splash.get().isFinishing();
            }
        });
        // The started-service queue is read only after the splash is finishing and paused.
        splash.pause();
        Intent started;
        // getNextStartedService pops one intent per call, so the loop drains the queue until it
        // meets UpgradeService or runs out; running out leaves null, which fails the assertion
        // below.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !UpgradeService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
    }

    @Test
    public void backAndTheTitleFollowTheTitleStackAndTheLibraryTabStartsAnew() throws Exception {
        songServer();
        MainActivity main = start();
        ListView charts = shown(MusicHotActivity.class);
        // Row 1 is the chart "Karaoke requests", and its screen shows that name with "Online " in
        // front as the title.
        charts.performItemClick(charts.getAdapter().getView(1, null, charts), 1, 1);
        shown(MusicBdActivity.class);
        assertEquals("Online Karaoke requests", title(main));
        assertTrue(backShows(main));

        main.findViewById(R.id.backId).performClick();
        shown(MusicHotActivity.class);
        assertEquals("Karaoke", title(main));
        assertTrue(!backShows(main));

        charts.performItemClick(charts.getAdapter().getView(0, null, charts), 0, 0);
        shown(MusicBdActivity.class);
        // the back key goes back as the button does
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shown(MusicHotActivity.class);
        // The back key must return to the hot charts without finishing MainActivity.
        assertTrue(!main.isFinishing());

        charts.performItemClick(charts.getAdapter().getView(0, null, charts), 0, 0);
        shown(MusicBdActivity.class);
        // button1Id is the library tab; pressing it while a chart is open shows the hot charts
        // again and leaves one entry in MainActivity.listviews, so the tab starts anew instead of
        // walking back along the stack.
        main.findViewById(R.id.button1Id).performClick();
        shown(MusicHotActivity.class);
        assertEquals("Karaoke", title(main));
        assertEquals(1, MainActivity.listviews.size());
    }

    /** Installs the multiscreen app, its files from the apk given (or none). */
    public static void installMultiscreen(String apk) {
        Application app = RuntimeEnvironment.getApplication();
        // The package gets only as much ApplicationInfo as createPackageContext needs to build a
        // context: its name, a target SDK, and a data directory beside this app's own; sourceDir
        // and publicSourceDir are both the given apk, null when there is none.
        PackageInfo info = new PackageInfo();
        info.packageName = MULTISCREEN;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MULTISCREEN;
        info.applicationInfo.targetSdkVersion = 10;
        info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), MULTISCREEN).getPath();
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The multiscreen app is installed and saved the TV's address, as when it connected to it. */
    public static void multiscreenSaved(String ip) throws Exception {
        installMultiscreen(null);
        // WriteSettings runs on the multiscreen app's context, so the address is stored where that
        // app keeps it, which is where the playing tab is expected to find it.
        new ShareIpToOtherApk().WriteSettings(RuntimeEnvironment.getApplication().createPackageContext(MULTISCREEN, 0), ip);
    }

    @Test
    public void playingTabOffersTheTvThatMultiscreenSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No song server is started here, because the playing tab needs only the saved address.
        MainActivity main = start();
        // no address saved yet
        main.findViewById(R.id.button3Id).performClick();
        assertEquals(app.getString(R.string.notconnecttodevic), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the later check see only a toast from the second attempt.
        ShadowToast.reset();

        multiscreenSaved("127.0.0.1");
        main.findViewById(R.id.button3Id).performClick();
        // The dialog's message is the check_tv_istrue string formatted with the saved address.
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.check_tv_istrue, "127.0.0.1"),
                shadowOf(offer).getMessage().toString());

        // nothing answers on the TV's port 6845
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the connection attempt posts back to the main thread; with nothing
        // answering, no address is kept and no activity starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notconnecttodevic), ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.currentDeviceIP);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheVersionAndExitEndsTheApp() throws Exception {
        MainActivity main = start();
        // RoboMenu lets the real onCreateOptionsMenu inflate its items, so that they can then be
        // found by their resource ids.
        Menu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));

        main.onOptionsItemSelected(menu.findItem(R.id.menu_about_id));
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Karaoke V1.0", ((TextView) about.findViewById(R.id.titile)).getText().toString());

        // Exit both finishes MainActivity and kills the process, which ShadowProcess records
        // instead of ending the test run.
        main.onOptionsItemSelected(menu.findItem(R.id.menu_exit_id));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
