package com.mibelor.maid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.AdStatistics;
import com.mibelor.maid.main.HelloActivity;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.HttpUploader;
import com.mibelor.maid.main.HttpUtil;
import com.mibelor.maid.main.StatisticsFactory;
import com.mibelor.maid.main.UploadService;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /** What the local server kept for one path, read back over HTTP. */
    private static String stored(String path) {
        return HttpUtil.get(CommonData.atServerBase("http://host/stored.php?path=" + path));
    }

    @Test
    public void theStartsUploadReachesTheServer() throws Exception {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        AdStatistics store = StatisticsFactory.create();
        store.init(app);
        store.setEnterByMain(3); // counted before this start
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(HelloActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // The start asks SmtServService for the upload; run that service as Android would.
        Intent upload = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (SmtServService.ACTION_UPLOAD.equals(started.getAction())
                    && SmtServService.class.getName().equals(started.getComponent().getClassName())) {
                upload = started;
            }
        }
        assertNotNull(upload);
        Robolectric.buildService(SmtServService.class, upload).create().startCommand(0, 1);
        Intent handedOn = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), handedOn.getComponent().getClassName());
        UploadService service = Robolectric.buildService(UploadService.class, handedOn).create().startCommand(0, 1).get();
        assertTrue(TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertTrue(stored("adstatis.php").contains("{\"cmd\":101,\"data\":{\"vc\""));
        assertTrue(stored("adstatis.php").contains("\"mcnt\":3"));
    }

    @Test
    public void logUploadRoundTrips() throws Exception {
        TestSupport.device();
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "maid.log");
        Files.write(log.toPath(), "first line\nsecond line".getBytes(StandardCharsets.UTF_8));
        String result = HttpUploader.upload(log.getName(), log.getPath(), null, new URL(CommonData.DEBUG_LOG_URL));
        assertTrue(result, result.startsWith("200 "));
        JSONArray kept = new JSONArray(stored("debuglog.php"));
        JSONObject last = kept.getJSONObject(kept.length() - 1);
        assertEquals("maid.log", last.getString("name"));
        assertEquals("first line\nsecond line", last.getString("content"));
    }

    @Test
    public void serverErrorsReachTheCallersErrorPath() throws Exception {
        TestSupport.device();
        AtomicReference<String> failed = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        HttpClient.getInstance().post(CommonData.atServerBase("http://host/nosuch.php"), "a=1", new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                failed.set("success " + response);
            }

            @Override
            public void onFailed(String message) {
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
                failed.set(message);
            }
        });
        assertTrue(TestSupport.waitFor(() -> failed.get() != null));
        assertEquals("http code 404", failed.get());
        assertTrue(onMain.get());
        assertNull(HttpUtil.post("http://127.0.0.1:1/adstatis.php", "cmd=1"));

        // Statistics server unreachable: the upload marks itself for a retry and the counters stay.
        Application app = RuntimeEnvironment.getApplication();
        AdStatistics store = StatisticsFactory.create();
        store.init(app);
        store.setEnterByMain(5);
        String baseUrl = CommonData.BASEURL;
        CommonData.BASEURL = "http://127.0.0.1:1/adstatis.php";
        try {
            Intent intent = new Intent(app, UploadService.class).setAction("com.galtenor.kxqp.action.upload");
            UploadService service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();
            SharedPreferences sp = app.getSharedPreferences("statistics", Context.MODE_MULTI_PROCESS);
            assertTrue(TestSupport.waitFor(() -> sp.getBoolean("uploadDoubleAppCount", false)));
            assertFalse(shadowOf(service).isStoppedBySelf());
            assertEquals(5, store.getEnterByMain());
        } finally {
            CommonData.BASEURL = baseUrl;
        }
    }
}
