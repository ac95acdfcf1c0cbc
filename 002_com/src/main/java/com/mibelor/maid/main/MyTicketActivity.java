package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.util.encrypt.AES;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;
import com.mibelor.maid.main.ad.VipChecker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's coupon tickets, as the ticket server returns them for the logged-in user.
 */
public class MyTicketActivity extends Activity {
    private static final String TAG = "MyTicketActivity";

    private LinearLayout listLayout;
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        hintView = new TextView(this);
        root.addView(hintView);
        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(listLayout);
        scrollView.addView(root);
        setContentView(scrollView);
        loadTickets();
    }

    private void loadTickets() {
        final Context context = this;
        SharedPreferences preferences = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String requestParams = UserUtil.getInstance().buildUserInfoString(preferences, context);
        if (TextUtils.isEmpty(requestParams)) {
            hintView.setText(R.string.server_exception);
            return;
        }
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, AES.encryptToBase64(requestParams),
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            String decrypt = VipChecker.decrypt(response, CommonData.AESKey, "utf-8");
                            showTickets(new JSONObject(decrypt).optJSONArray("discount"));
                        } catch (Exception e) {
                            Log.d(TAG, "parse failed: " + e);
                            hintView.setText(R.string.server_exception);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.d(TAG, "onFailed: " + error);
                        if (!isFinishing()) {
                            hintView.setText(R.string.server_exception);
                        }
                    }
                });
    }

    private void showTickets(JSONArray tickets) {
        listLayout.removeAllViews();
        if (tickets == null || tickets.length() == 0) {
            hintView.setText(R.string.join_for_ticket);
            return;
        }
        hintView.setText("");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject ticket = tickets.optJSONObject(i);
            if (ticket == null) {
                continue;
            }
            TextView item = new TextView(this);
            item.setText(ticket.optString("ticketText") + "\n"
                    + ticket.optString("ticketStartTime") + " - " + ticket.optString("ticketEndTime"));
            item.setEnabled(ticket.optBoolean("canUse", true));
            listLayout.addView(item);
        }
    }
}
