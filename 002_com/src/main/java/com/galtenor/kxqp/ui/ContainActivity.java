/*
 * Hosts a ranking fragment in a plain container screen. onCreate clears the fullscreen flag, lets
 * the window lay out into the display cutout, records the channel, inflates the layout and then
 * puts a new RankingGroupFragment into its container view.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.mibelor.maid.R;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.ChannelHelper;
import com.galtenor.kxqp.util.ChannelUtil;
import com.galtenor.kxqp.util.ScreenUtil;
import com.galtenor.kxqp.yingyongbao.ui.imp.RankingGroupFragment;

/**
 * 容器 activity.
 */
public class ContainActivity extends BaseActivity {
    private int channel;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        //界面层级延伸到刘海区（全面屏）
        ScreenUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());

        // The channel from ChannelHelper is handed to ChannelUtil's setter before the layout is
        // inflated.
        ChannelUtil.setChannel(ChannelHelper.getChannel(context));
        channel = ChannelHelper.getChannel(context);
        setContentView(R.layout.aj5);
        RankingGroupFragment fragment2 = new RankingGroupFragment();
        // Replace runs on every onCreate, including recreation, so a fresh fragment always takes
        // the container; commit schedules the transaction rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainactivity, fragment2).commit();
    }


}
