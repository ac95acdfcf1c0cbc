package com.mibelor.maid.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.encrypt.AES;
import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.LoginActivity;
import com.mibelor.maid.main.MainActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipRulesTest {

    /** The main screen asks the server for the account's VIP end; the user centre's VIP row shows what is left. */
    @Test
    public void vipDaysLeftFollowTheAccountsEndTime() throws Exception {
        TestSupport.device();
        Context app = RuntimeEnvironment.getApplication();

        logIn(account("13900000952", 2 * 86400 - 60));
        MainActivity main = openMain();
        assertEquals(app.getString(R.string.to_no_vip, 2), dialogText());
        assertEquals("2" + app.getString(R.string.least_day), vipRowText(main));

        logIn(account("13900000954", -60)); // the VIP time is over: status 4
        main = openMain();
        assertEquals(app.getString(R.string.vip_has_due_time), dialogText());
        assertEquals(app.getString(R.string.has_due_time), vipRowText(main));

        logIn(account("13900000950", 0)); // never paid
        main = openMain();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", vipRowText(main));
    }

    /** A registered account; unless endsIn is 0 it paid a month and its VIP now ends endsIn seconds ahead. */
    private static String account(String name, long endsIn) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("maid.server") + "register.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            String body = new JSONObject().put("userName", name).put("pwd", "abc123").toString();
            out.write(AES.encryptToBase64(body).getBytes(StandardCharsets.UTF_8));
        }
        int rid = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getInt("rid");
        if (endsIn != 0) {
            assertTrue(VipPayTest.providerNotifiesPaid(rid, "12"));
            // The shortest order is a month: the billing side's record as it stands endsIn seconds before the end.
            Field accounts = Class.forName("localserver.VipService").getDeclaredField("ACCOUNTS");
            accounts.setAccessible(true);
            Object record = ((Map<?, ?>) accounts.get(null)).get(String.valueOf(rid));
            Field end = record.getClass().getDeclaredField("endtime");
            end.setAccessible(true);
            end.setLong(record, System.currentTimeMillis() / 1000 + endsIn);
        }
        return name;
    }

    private static void logIn(String name) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) login.findViewById(R.id.fl_content)).getChildAt(0);
        ((EditText) page.findViewById(R.id.et_input_account)).setText(name);
        ((EditText) page.findViewById(R.id.et_input_password)).setText("abc123");
        ShadowToast.reset();
        page.findViewById(R.id.tv_login).performClick();
        assertTrue(TestSupport.waitFor(() -> login.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    private static MainActivity openMain() throws Exception {
        ShadowDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's status check has had the server's reply once it keeps the days left for this account.
        SharedPreferences user = main.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertTrue(TestSupport.waitFor(() -> user.contains(user.getInt("USER_ID", 0) + "DUE_321_TIME")));
        TestSupport.waitFor(() -> true);
        return main;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ViewGroup message = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.fl_content)).getChildAt(0);
        return ((TextView) message.getChildAt(0)).getText().toString();
    }

    /** Opens the drawer with the user centre and reads the VIP row's expiry text. */
    private static String vipRowText(MainActivity main) throws Exception {
        main.getMainFragment().getView().findViewById(R.id.m_menu).performClick();
        assertTrue(TestSupport.waitFor(() -> ((DrawerLayout) main.findViewById(R.id.main_drawerlayout)).isDrawerOpen(Gravity.START)));
        RecyclerView rows = main.findViewById(R.id.user_setting_recycler);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        return ((TextView) rows.getChildAt(0).findViewById(R.id.tv_expiration_time)).getText().toString();
    }
}
