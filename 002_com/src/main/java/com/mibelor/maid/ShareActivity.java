package com.mibelor.maid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibelor.maid.ad.ShareHelper;

/**
 * Shares the app: the share text the server handed out (or the app name) goes to the system
 * share sheet.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = ShareHelper.getInstance().getShareContent(this);
        if (TextUtils.isEmpty(content)) {
            content = getString(R.string.app_name);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(send, getString(R.string.app_name)));
        finish();
    }
}
