package com.mibelor.maid.main;

import android.content.Context;
import android.util.Base64;

import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FeedbackManager {
    private static final String TAG = "FeedbackManager";
    private static final FeedbackManager INSTANCE = new FeedbackManager();

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    public void submitFeedback(Context context, FeedbackRequestInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("pkg", context.getPackageName());
            json.put("content", info.getContent());
            json.put("type", info.getType());
            json.put("phone", info.getPhoneNum() == null ? "" : info.getPhoneNum());
            json.put("qq", info.getQqNum() == null ? "" : info.getQqNum());
            JSONArray images = new JSONArray();
            for (String path : info.getLocalPathList()) {
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                JSONObject image = new JSONObject();
                image.put("name", file.getName());
                image.put("data", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
                images.put(image);
            }
            json.put("images", images);
        } catch (JSONException | IOException e) {
            Logger.e(TAG, "submitFeedback: " + e);
            return;
        }
        String body = CryptoUtil.encode(json.toString());
        HttpClient.getInstance().post(CommonData.USERFEEDBACK_URL, body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.d(TAG, "submitFeedback onSuccess: " + response);
            }

            @Override
            public void onFailed(String message) {
                Logger.e(TAG, "submitFeedback onFailed: " + message);
            }
        });
    }
}
