/*
 * Checks the upgrade prompt that UpgradeService raises, using the karaoke version it reads from
 * the installed multiscreen package. runUpgradeService creates the service, waits for the threads
 * that creation started, and returns the activity intent it started, or null. The first test
 * installs the multiscreen app's real build and expects no prompt. The second test installs a
 * minimal APK that carries version 1.1, expects an UpgradeActivity intent carrying that version,
 * and opens the dialog from it.
 */
package com.ralsadex.kwktv.upgrade;

import static com.ralsadex.kwktv.KaraokeStartTest.installMultiscreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The upgrade prompt, from the karaoke version that the multiscreen app ships. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Creates the service and waits (bounded) for the check thread that it starts. */
    private Intent runUpgradeService() throws Exception {
        // Threads are snapshotted first so that only threads started by create() are joined.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        Robolectric.buildService(UpgradeService.class).create();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                // Each join waits at most 5 s, so a hung check thread cannot stall the test; the
                // test then reads whatever activity has been started by then.
                t.join(5000);
            }
        }
        // Null here means the service started no activity, that is, no prompt.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theVersionThatMultiscreenShipsPromptsNothing() throws Exception {
        // 001's own build, with its assets as it ships them
        installMultiscreen(new File("../001_com/target/resources.ap_").getAbsolutePath());
        assertNull(runUpgradeService());
        // read, and the same as this app's versionName
        assertEquals("1.0", Robolectric.buildService(UpgradeService.class).get().ReadNewVersionFromNSC());
    }

    @Test
    public void aNewerVersionInMultiscreenOffersTheUpgrade() throws Exception {
        // The APK holds only the version entry, which is all the service reads here.
        File apk = tmp.newFile("multiscreen.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/kwktv_version.dat"));
        zip.write("1.1".getBytes("UTF-8"));
        zip.close();
        installMultiscreen(apk.getPath());

        Intent prompt = runUpgradeService();
        assertEquals(UpgradeActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("1.1", prompt.getStringExtra("newver"));

        // setup() runs the lifecycle through resume, so the dialog is already showing when it is
        // fetched.
        Robolectric.buildActivity(UpgradeActivity.class, prompt).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(com.ralsadex.kwktv.R.string.SW_upgrade),
                shadowOf(dialog).getTitle().toString());
        // The message shows the version with a "V" prefix.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("V1.1"));
    }
}
