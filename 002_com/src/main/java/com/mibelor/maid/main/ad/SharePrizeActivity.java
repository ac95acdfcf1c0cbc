package com.mibelor.maid.main.ad;

import android.content.Intent;
import android.os.Bundle;

import com.mibelor.maid.R;
import com.mibelor.maid.main.BaseActivity;

public class SharePrizeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 分享应用给好友
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_prize_text, getString(R.string.app_name)));
        startActivity(Intent.createChooser(share, getString(R.string.ic_share)));
        finish();
    }
}
