package com.mibelor.maid.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.mibelor.maid.PlatSdk;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.VirtualAppManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloneEngineTest {
    private static final String PKG = "com.example.game";

    /** A package installed on the device, with its APK file and a launcher activity. */
    private static String installOnDevice(Application app) throws Exception {
        File apk = new File(app.getFilesDir(), "game.apk");
        apk.createNewFile();
        TestSupport.install(app, PKG, apk, null, null);
        return apk.getAbsolutePath();
    }

    @Test
    public void addListLaunchAndRemoveThroughPlatSdk() throws Exception {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        String apk = installOnDevice(app);
        PlatSdk sdk = PlatSdk.getInstance();

        assertTrue(sdk.makeAppCacheUid(app, apk, false, 1));
        assertTrue(sdk.makeAppCacheUid(app, apk, false, 2));
        PackageInfo first = sdk.getPackageInfoForUid(PKG, 1);
        PackageInfo second = sdk.getPackageInfoForUid(PKG, 2);
        assertNotNull(first);
        assertNotNull(second);
        assertNotEquals(first.applicationInfo.dataDir, second.applicationInfo.dataDir);
        assertFalse(PlatSdk.isNewSpaceUid(2));

        sdk.startAppForUid(app, apk, PKG, 1);
        assertTrue(TestSupport.waitFor(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && started.getComponent() != null
                    && PKG.equals(started.getComponent().getPackageName());
        }));

        sdk.uninstallApp(app, PKG, 0, 2);
        assertNull(sdk.getPackageInfoForUid(PKG, 2));
        assertNotNull(sdk.getPackageInfoForUid(PKG, 1));
    }

    @Test
    public void mainScreenPathAndPlatSdkShareOneStore() throws Exception {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        String apk = installOnDevice(app);
        VirtualAppManager vam = VirtualAppManager.getInstance();

        // Added the way the main screen adds: PlatSdk sees it; removed by PlatSdk: the main screen's view loses it.
        assertTrue(vam.installApk(app, apk, false, 3, true, true, true, true, false, false, false));
        assertNotNull(PlatSdk.getInstance().getPackageInfoForUid(PKG, 3));
        assertEquals(apk, vam.getApkPath(app, PKG, 3));
        PlatSdk.getInstance().uninstallApp(app, PKG, 0, 3);
        assertTrue(vam.getClonedPackages(app, 3).isEmpty());
        assertFalse(vam.startAppInUid(app, apk, PKG, 3));

        // A space removed below the highest one is taken again when an app is added to it.
        PlatSdk.getInstance().removeMultiUser(app, 3);
        assertTrue(PlatSdk.isNewSpaceUid(3));
        assertTrue(vam.installApk(app, apk, false, 5, true, true, true, true, false, false, false));
        assertTrue(PlatSdk.getInstance().makeAppCacheUid(app, apk, false, 3));
        assertTrue(vam.getClonedPackages(app, 3).contains(PKG));
    }
}
