package com.mibelor.maid.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galtenor.kxqp.pay.BillingStandIn;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.UserUtil;
import com.mibelor.maid.main.ad.VipChecker;
import com.mibelor.maid.main.ad.PayActivity;

import java.net.HttpURLConnection;
import java.net.URL;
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
        logIn(rid, name, 0);
    }

    public static void logIn(int rid, String name, int vip) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        ChannelHelper.getInstance().put(sp, CommonData.USER_STATUS, true);
        ChannelHelper.getInstance().put(sp, "USER_NAME", name);
        UserUtil.saveUserInfo(app, new JSONObject().put("rid", rid).put("nickname", name).put("vip", vip));
        VipChecker.reset(app);
    }

    @Test
    public void vipScreenShowsTheServersPrices() throws Exception {
        TestSupport.device();
        logIn(501, "ann");
        PayActivity screen = openVipScreen();
        GridView grid = screen.findViewById(R.id.grid_view_vip_type);
        TextView price = screen.findViewById(R.id.tv_pay_price);
        assertEquals("￥18.00", price.getText().toString());
        assertEquals(Arrays.asList("1 month", "3 months", "12 months", "1 month"), shownOrders(grid));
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

    @Test
    public void orderListShowsTheAccountsOrders() throws Exception {
        TestSupport.device();
        logIn(503, "cy");
        providerNotifiesPaid(503, "13");
        GridView grid = openVipScreen().findViewById(R.id.grid_view_vip_type);
        // the first-purchase order is no longer offered to an account that has paid one
        assertEquals(Arrays.asList("1 month", "3 months", "12 months"), shownOrders(grid));
    }

    @Test
    public void paidPathSetByTheTest() throws Exception {
        TestSupport.device();
        logIn(504, "dee");
        BillingStandIn.cashier = (type, params) -> providerNotifiesPaid(504, params.get("flag"));
        PayActivity screen = openVipScreen();
        screen.findViewById(R.id.tv_sure_for_pay).performClick();
        assertTrue(TestSupport.waitFor(screen::isFinishing));
        assertEquals(screen.getString(R.string.pay_over_success), ShadowToast.getTextOfLatestToast());
        SharedPreferences user = screen.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertTrue(user.getBoolean("USER_VIP_FLAG", false));
        assertEquals(0, user.getInt("504HASEXPIRATION", -1));
    }

    @Test
    public void vipOnlyFeaturesFollowTheAccountsVipStatus() throws Exception {
        TestSupport.device();
        Context app = RuntimeEnvironment.getApplication();
        logIn(505, "eve");
        assertFalse(VipChecker.checkLockSupport(app));
        assertFalse(VipChecker.isVipActive(app));
        logIn(505, "eve", 4); // the VIP time is over
        assertFalse(VipChecker.checkLockSupport(app));
        assertFalse(VipChecker.isVipActive(app));
        logIn(505, "eve", 2);
        assertTrue(VipChecker.checkLockSupport(app));
        assertTrue(VipChecker.isVipActive(app));
        PayActivity screen = openVipScreen();
        assertEquals(View.GONE, screen.findViewById(R.id.pay_adv).getVisibility());
    }

    /** The billing provider's notice to the app's server that the account paid the order (flag). */
    static boolean providerNotifiesPaid(int rid, Object flag) {
        try {
            URL url = new URL(System.getProperty("maid.server") + "pay_notify.php?rid=" + rid + "&flag=" + flag);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static List<String> shownOrders(GridView grid) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            shown.add(((TextView) row.findViewById(R.id.tv_order_time)).getText().toString());
        }
        return shown;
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
