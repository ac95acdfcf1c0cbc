package com.mibelor.maid.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.CommonParams;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApkLinkFetcher {
    private static final String TAG = "ApkLinkFetcher";

    /** Asks the server for the download link of the companion APK; null when none came back. */
    public static ApkLinkInfo fetch(Context context) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CommonData.ServerHost2Url + "ext_app_link.php").openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(new JSONObject(CommonParams.getCommonParams(context)).toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String response;
            try (InputStream in = conn.getInputStream()) {
                response = new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
            }
            JSONObject json = new JSONObject(response);
            String url = json.optString("url");
            return TextUtils.isEmpty(url) ? null : new ApkLinkInfo(url, json.optString("size"));
        } catch (Exception e) {
            Log.e(TAG, "fetch: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
