package com.ralsadex.kwktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ralsadex.kwktv.kwktv1.common.GetIpFromOtherApk;
import com.ralsadex.multiscreen.interactive.improve.ShareIpToOtherApk;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-over between the apps: 001 writes the TV's IP and karaoke version, 002 reads them. */
@RunWith(RobolectricTestRunner.class)
public class ShareIpHandOverTest {
    private static final String MULTISCREEN = "com.ralsadex.multiscreen.interactive.improve";
    private Context kwktv;
    private Context multiscreen;

    @Before
    public void installMultiscreen() throws Exception {
        kwktv = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = MULTISCREEN;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MULTISCREEN;
        // as 001's manifest installs it: the old target that still allows world-readable files
        info.applicationInfo.targetSdkVersion = 10;
        info.applicationInfo.dataDir = new File(kwktv.getDataDir().getParentFile(), MULTISCREEN).getPath();
        shadowOf(kwktv.getPackageManager()).installPackage(info);
        multiscreen = kwktv.createPackageContext(MULTISCREEN, Context.CONTEXT_IGNORE_SECURITY);
    }

    @Test
    public void karaokeReadsTheIpAndVersionThatMultiscreenWrote() {
        GetIpFromOtherApk reader = new GetIpFromOtherApk();
        assertNull(reader.ReadSettings(kwktv));
        assertEquals(1, reader.getkwktv_type(kwktv));

        new ShareIpToOtherApk().WriteSettings(multiscreen, "127.0.0.1");
        new ShareIpToOtherApk().WriteKARAVersion(multiscreen, "version:3");

        assertEquals("127.0.0.1", reader.ReadSettings(kwktv));
        assertEquals("127.0.0.1", new ShareIpToOtherApk().ReadSettings(multiscreen));
        assertEquals(3, reader.getkwktv_type(kwktv));
    }

    @Test
    public void onlyDottedIpv4AddressesPass() {
        GetIpFromOtherApk check = new GetIpFromOtherApk();
        assertTrue(check.IsCorrenctIP("127.0.0.1"));
        assertTrue(check.IsCorrenctIP("255.249.0.99"));
        assertFalse(check.IsCorrenctIP("256.1.1.1"));
        assertFalse(check.IsCorrenctIP("1.2.3"));
        assertFalse(check.IsCorrenctIP(" 1.2.3.4"));
        assertFalse(check.IsCorrenctIP("a.b.c.d"));
    }
}
