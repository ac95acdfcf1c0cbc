package com.mibelor.maid.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.TextView;

import com.galtenor.kxqp.pay.BillingStandIn;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.UserUtil;
import com.mibelor.maid.main.ad.PayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipPayTest {

    @After
    public void noCashier() {
        BillingStandIn.cashier = null;
    }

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
        PayActivity screen = openVipScreen();
        GridView grid = screen.findViewById(R.id.grid_view_vip_type);
        TextView price = screen.findViewById(R.id.tv_pay_price);
        assertEquals("￥18.00", price.getText().toString());
        grid.performItemClick(null, 2, 2);
        assertEquals("￥168.00", price.getText().toString());
    }

    @Test
    public void payingReachesBillingWhichRefuses() throws Exception {
        TestSupport.device();
        logIn(502, "bob");
        List<Object> asked = new ArrayList<>();
        BillingStandIn.cashier = (type, params) -> asked.add(params.get("flag")) && false;
        PayActivity screen = openVipScreen();
        ((GridView) screen.findViewById(R.id.grid_view_vip_type)).performItemClick(null, 1, 1);
        screen.findViewById(R.id.tv_sure_for_pay).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Arrays.asList("13"), asked);
        assertEquals(screen.getString(R.string.pay_over_exception1), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(VipManager.isVip(screen));
    }

    static PayActivity openVipScreen() throws Exception {
        PayActivity screen = Robolectric.buildActivity(PayActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.grid_view_vip_type);
        GridView payTypes = screen.findViewById(R.id.grid_view_pay);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && payTypes.getAdapter() != null));
        return screen;
    }
}
