package com.ralsadex.kwktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import android.view.Menu;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.ralsadex.kwktv.playing.MyService;
import com.ralsadex.multiscreen.interactive.improve.ShareIpToOtherApk;
import com.ralsadex.multiscreen.interactive.improve.ipmsg.NetThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start of the karaoke app: the launch test of the README, the title bar and the menu. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeStartTest {
    private static final String MULTISCREEN = "com.ralsadex.multiscreen.interactive.improve";

    /**
     * Starts the app as the launcher does: the activity that the manifest gives MAIN/LAUNCHER, with
     * the services it binds created as Android creates them.
     */
    public static MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package manager lacks getSdkSandboxPackageName, which SDK 35 asks when an
        // ActivityGroup starts a screen while this flag is on; with it off the screens start.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        services.add(bindable(MyService.class));
        services.add(bindable(NetThreadHelper.class));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Intent launch = new Intent(main).setClassName(app, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MainActivity) activity;
    }

    private static final List<ServiceController<? extends Service>> services =
            new ArrayList<ServiceController<? extends Service>>();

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
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void launcherBindsTheServiceAndShowsTheTitleBar() throws Exception {
        MainActivity main = start();
        assertSame(main, MainActivity.group);
        assertNotNull(MainActivity.myService);
        assertNotNull(MainActivity.netThreadHelper);
        assertNotNull(MainActivity.pl);
        assertEquals("Karaoke", ((TextView) main.findViewById(R.id.titltextId)).getText().toString());
    }

    @Test
    public void playingTabOffersTheTvThatMultiscreenSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = MULTISCREEN;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MULTISCREEN;
        info.applicationInfo.targetSdkVersion = 10;
        info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), MULTISCREEN).getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        new ShareIpToOtherApk().WriteSettings(app.createPackageContext(MULTISCREEN, 0), "127.0.0.1");

        MainActivity main = start();
        main.findViewById(R.id.button3Id).performClick();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.check_tv_istrue, "127.0.0.1"),
                shadowOf(offer).getMessage().toString());

        // nothing answers on the TV's port 6845
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notconnecttodevic), ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.currentDeviceIP);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheVersionAndExitEndsTheApp() throws Exception {
        MainActivity main = start();
        Menu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));

        main.onOptionsItemSelected(menu.findItem(R.id.menu_about_id));
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Karaoke V1.0", ((TextView) about.findViewById(R.id.titile)).getText().toString());

        main.onOptionsItemSelected(menu.findItem(R.id.menu_exit_id));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
