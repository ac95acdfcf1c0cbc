/*
 * Shows a share-detail screen whose layout, views and drawables are all looked up by resource name
 * at runtime. initViews wires clickable views through findViewByResource, which tags each with an
 * action code handled in onClick: 1 closes the screen, and 2 opens HomeActivity with a slide
 * transition. The detail text fills the app name into a formatted string resource, and the contact
 * view gets its background through ConfigBridge.
 */
package com.mibelor.maid.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.main.BaseActivity2;
import com.mibelor.maid.main.ConfigBridge;
import com.mibelor.maid.main.HomeActivity;
import com.mibelor.maid.main.ResourceUtil;

public class ShareDetailActivity extends BaseActivity2 implements View.OnClickListener{
    private Context context;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.packageName = getPackageName();
        this.context = this;
        // When the layout name resolves to no resource, setContentView is skipped.
        int resId = getResources().getIdentifier("share_for_detail_layout", "layout", getPackageName());
        if (resId > 0) {
            setContentView(resId);
        }
        initViews();
    }

    @Override
    public void onClick(View v) {
        // A view with no tag or a non-numeric tag keeps -1 and falls through to the default, which
        // does nothing.
        int tag = -1;
        try {
            Object obj = v.getTag();
            tag = Integer.parseInt(obj.toString());
        } catch (Exception e) {
        }
        switch (tag) {
            case 1:
                finish();
                return;
            case 2:
                Intent intent = new Intent();
                intent.setClass(this.context, HomeActivity.class);
                intent.setPackage(this.context.getPackageName());
                intent.setFlags(268435456);
                overridePendingTransition(getResources().getIdentifier("slide_left_in", "anim", getPackageName()),getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    private void initViews() {
        ImageView backIcon = (ImageView) findViewByResource("share_nav_back", "id", 1);
        backIcon.setImageResource(getResources().getIdentifier("button_back_normal", "drawable", this.packageName));
        // -1000 makes the view clickable, but no case in onClick matches it, so a tap on it does
        // nothing.
        TextView detailView = (TextView) findViewByResource("share_detail_1", "id", -1000);
        if (detailView != null) {
            String desp = String.format(ResUtil.getString(this, "share_detail_1"), ResUtil.getString(this, "app_name"));
            detailView.setText(desp);
        }
        // Called only for its side effect of tagging contact_us with code 2 and routing its clicks
        // to onClick.
        findViewByResource("contact_us", "id", 2);
        TextView mContactUs = (TextView) ConfigBridge.findView("contact_us", this);
        ConfigBridge.setBackground(mContactUs, ResourceUtil.getDrawable(this.context, "home_full_bg_mjb"), "contact_us");
    }

    /**
     * Returns null when the name does not resolve. A nonzero code is stored as the view's tag and
     * its clicks go to onClick, while 0 returns the view unchanged.
     */
    private View findViewByResource(String jsonIdStr, String jsonIdType, int intent) {
        int id = getResources().getIdentifier(jsonIdStr, jsonIdType, this.packageName);
        if (id <= 0) {
            return null;
        }
        View result = findViewById(id);
        if (intent != 0) {
            result.setTag(Integer.valueOf(intent));
            result.setOnClickListener(this);
            return result;
        }
        return result;
    }
}
