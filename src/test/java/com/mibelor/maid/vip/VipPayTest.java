package com.mibelor.maid.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.TextView;

import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.UserUtil;
import com.mibelor.maid.main.ad.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipPayTest {

    /** Stores a logged-in account the way UserUtil does after login.php answers. */
    static void logIn(int rid, String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        ChannelHelper.getInstance().put(sp, CommonData.USER_STATUS, true);
        ChannelHelper.getInstance().put(sp, "USER_NAME", name);
        UserUtil.saveUserInfo(app, new JSONObject().put("rid", rid).put("nickname", name));
    }

    @Test
    public void vipScreenShowsTheServersPrices() throws Exception {
        TestSupport.device();
        logIn(501, "ann");
        PayActivity screen = Robolectric.buildActivity(PayActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.grid_view_vip_type);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        TextView price = screen.findViewById(R.id.tv_pay_price);
        assertEquals("￥18.00", price.getText().toString());
    }
}
