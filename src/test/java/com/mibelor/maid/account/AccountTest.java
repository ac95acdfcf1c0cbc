package com.mibelor.maid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.PlatSdk;
import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        // What the clone engine host does at start (its stand-in does not yet): the platform SDK's init.
        PlatSdk.getInstance().sdkAction(0, RuntimeEnvironment.getApplication());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** A view of the login (0) or register (1) page: both pages use the same ids. */
    private View view(int page, int id) {
        return ((ViewGroup) login.findViewById(R.id.fl_content)).getChildAt(page).findViewById(id);
    }

    private void type(int page, int id, String text) {
        ((EditText) view(page, id)).setText(text);
    }

    private SharedPreferences prefs(String name) {
        return login.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Register tab: phone, code sent to it, password; the account is made and the login page comes back. */
    private void register(String phone, String pwd) throws Exception {
        login.findViewById(R.id.tv_sign_text_register).performClick();
        TestSupport.waitFor(() -> view(1, R.id.tv_register).isShown());
        type(1, R.id.et_input_account, phone);
        view(1, R.id.tv_get_indentify_code).performClick();
        assertTrue(TestSupport.waitFor(() -> !prefs("MSG_INDENTIFY_CODE").getString("MSG_CODE_" + phone, "").isEmpty()));
        type(1, R.id.et_input_password, pwd);
        type(1, R.id.et_input_identify_code, prefs("MSG_INDENTIFY_CODE").getString("MSG_CODE_" + phone, ""));
        view(1, R.id.tv_register).performClick();
        assertTrue(TestSupport.waitFor(() -> login.getString(R.string.user_register_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void registerNewAccount() throws Exception {
        register("13800000001", "abc123");
        assertEquals("13800000001", prefs("USERINFO").getString("USER_NAME", ""));
        assertTrue(view(0, R.id.tv_login).isShown());
    }
}
