package com.mibelor.maid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.user.BoundEmailActivity;
import com.galtenor.kxqp.user.ModifyPhoneNumberActivity;
import com.galtenor.kxqp.user.UserCannelationAcountActivity;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.LoginActivity;
import com.mibelor.maid.main.MyTicketActivity;
import com.mibelor.maid.main.PhoneBoundActivity;
import com.mibelor.maid.main.ResetPwdActivity;
import com.mibelor.maid.main.UserCenterFragment;
import com.mibelor.maid.main.UserInfoEditActivity;
import com.mibelor.maid.pay.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs through the screens. The user centre is hosted in a plain FragmentActivity: MainActivity does
 * not attach its fragments yet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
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
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private boolean toastIs(int stringId) throws Exception {
        return TestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getString(stringId)
                .equals(ShadowToast.getTextOfLatestToast()));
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
        assertTrue(toastIs(R.string.user_register_success));
    }

    /** Login page: account and password, then the login button; the toast that follows is returned by the caller. */
    private void tryLogin(String phone, String pwd) {
        ShadowToast.reset();
        type(0, R.id.et_input_account, phone);
        type(0, R.id.et_input_password, pwd);
        view(0, R.id.tv_login).performClick();
    }

    private void signIn(String phone, String pwd) throws Exception {
        register(phone, pwd);
        tryLogin(phone, pwd);
        assertTrue(toastIs(R.string.login_success));
    }

    private UserCenterFragment userCentre() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment fragment = new UserCenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private String userName(UserCenterFragment centre) {
        return ((TextView) centre.getView().findViewById(R.id.tv_user_name)).getText().toString();
    }

    /** The user centre's avatar, tapped while logged in, opens the account page. */
    private UserInfoEditActivity accountPage() {
        UserCenterFragment centre = userCentre();
        centre.getView().findViewById(R.id.iv_icon).performClick();
        Intent next = shadowOf(centre.getActivity()).getNextStartedActivity();
        assertEquals(UserInfoEditActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UserInfoEditActivity.class, next).setup().get();
    }

    /** The screen that from started last, shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The index-th view of a screen that builds its views in code. */
    private static View child(Activity screen, int index) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    private String shown(int id) {
        return ((TextView) accountPage().findViewById(id)).getText().toString();
    }

    @Test
    public void registerNewAccount() throws Exception {
        register("13800000001", "abc123");
        assertEquals("13800000001", prefs("USERINFO").getString("USER_NAME", ""));
        assertTrue(view(0, R.id.tv_login).isShown());
    }

    @Test
    public void registerRules() throws Exception {
        register("13800000007", "abc123");
        login.findViewById(R.id.tv_sign_text_register).performClick();
        type(1, R.id.et_input_account, "13800000007");
        view(1, R.id.tv_get_indentify_code).performClick();
        assertTrue(toastIs(R.string.has_register));
        type(1, R.id.et_input_account, "13800000008");
        type(1, R.id.et_input_password, "abc");
        type(1, R.id.et_input_identify_code, "1234");
        view(1, R.id.tv_register).performClick();
        assertTrue(toastIs(R.string.account_password_length));
        type(1, R.id.et_input_password, "abc123");
        view(1, R.id.tv_register).performClick();
        assertTrue(toastIs(R.string.user_get_code_error));
    }

    @Test
    public void logInWithTheNewAccountShowsItInTheUserCentre() throws Exception {
        signIn("13800000002", "abc123");
        assertTrue(prefs("USERINFO").getBoolean(CommonData.USER_STATUS, false));
        assertTrue(TestSupport.waitFor(login::isFinishing));
        assertEquals("138****0002", userName(userCentre()));
    }

    @Test
    public void loginRules() throws Exception {
        register("13800000003", "abc123");
        tryLogin("13800000003", "wrong99");
        assertTrue(toastIs(R.string.check_account_pwd));
        tryLogin("13800000003", " ");
        assertTrue(toastIs(R.string.please_enter_pwd));
        tryLogin("1380", "abc123");
        assertTrue(toastIs(R.string.user_input_legal_account_phone_number));
        type(0, R.id.et_input_password, "");
        assertFalse(view(0, R.id.tv_login).isEnabled());
        tryLogin("13800000099", "abc123");
        assertTrue(toastIs(R.string.account_no_register));
        assertTrue(view(1, R.id.tv_register).isShown());
        assertFalse(prefs("USERINFO").getBoolean(CommonData.USER_STATUS, false));
    }

    @Test
    public void editTheAvatarAndSeeItInTheUserCentre() throws Exception {
        signIn("13800000004", "abc123");
        UserInfoEditActivity edit = accountPage();
        edit.findViewById(R.id.rl_user_icon).performClick();
        Intent pickIntent = shadowOf(edit).getNextStartedActivity();
        Activity pick = Robolectric.buildActivity(BitmapLoader.PickActivity.class, pickIntent).setup().get();
        File picture = new File(pick.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent request = shadowOf(pick).getNextStartedActivityForResult().intent;
        shadowOf(pick).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        edit.findViewById(R.id.iv_back).performClick();
        assertTrue(toastIs(R.string.save_changed));

        ImageView avatar = userCentre().getView().findViewById(R.id.iv_icon);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void resetThePasswordThenLogInWithTheNewOne() throws Exception {
        signIn("13800000005", "abc123");
        UserInfoEditActivity edit = accountPage();
        edit.findViewById(R.id.reset_user_password).performClick();
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) reset.findViewById(R.id.edit_old_pwd)).setText("abc123");
        reset.findViewById(R.id.send).performClick();
        assertTrue(reset.findViewById(R.id.step2_layout).isShown());
        ((EditText) reset.findViewById(R.id.new_pwd_input)).setText("xyz789");
        ((EditText) reset.findViewById(R.id.new_pwd_confirm)).setText("xyz789");
        reset.findViewById(R.id.btn_confirm_new_pwd).performClick();
        assertTrue(toastIs(R.string.user_pwd_success_reset));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tryLogin("13800000005", "abc123");
        assertTrue(toastIs(R.string.check_account_pwd));
        tryLogin("13800000005", "xyz789");
        assertTrue(toastIs(R.string.login_success));
    }

    @Test
    public void logOut() throws Exception {
        signIn("13800000006", "abc123");
        UserInfoEditActivity edit = accountPage();
        edit.findViewById(R.id.tv_login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertFalse(prefs("USERINFO").getBoolean(CommonData.USER_STATUS, false));
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_unlogin), userName(userCentre()));
    }

    @Test
    public void changeThePhoneAndBindAnEmail() throws Exception {
        register("13800000012", "abc123");
        signIn("13800000011", "abc123");
        UserInfoEditActivity edit = accountPage();
        edit.findViewById(R.id.rl_user_phone_number).performClick();
        PhoneBoundActivity bound = next(edit, PhoneBoundActivity.class);
        child(bound, 1).performClick();
        ModifyPhoneNumberActivity modify = next(bound, ModifyPhoneNumberActivity.class);
        ((EditText) child(modify, 1)).setText("13800000012");
        child(modify, 2).performClick();
        assertTrue(toastIs(R.string.server_exception));
        assertEquals("138****0011", shown(R.id.tv_user_phon_number));
        ((EditText) child(modify, 1)).setText("13900000011");
        child(modify, 2).performClick();
        assertTrue(TestSupport.waitFor(modify::isFinishing));
        assertEquals("139****0011", shown(R.id.tv_user_phon_number));

        // The email row is hidden by the screen itself; its tap still opens the bind screen.
        edit.findViewById(R.id.rl_user_email).performClick();
        BoundEmailActivity email = next(edit, BoundEmailActivity.class);
        ((EditText) child(email, 0)).setText("alice@example.com");
        child(email, 1).performClick();
        assertTrue(TestSupport.waitFor(email::isFinishing));
        assertEquals("al***e@example.com", shown(R.id.tv_user_email));
    }

    @Test
    public void cancelTheAccountLogsOutAndItsLoginIsRefused() throws Exception {
        signIn("13800000013", "abc123");
        UserInfoEditActivity edit = accountPage();
        edit.findViewById(R.id.cancellation_account).performClick();
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        Activity cancel = Robolectric.buildActivity(UserCannelationAcountActivity.class, request.intent).setup().get();
        child(cancel, 0).performClick();
        assertTrue(TestSupport.waitFor(cancel::isFinishing));
        shadowOf(edit).receiveResult(request.intent, shadowOf(cancel).getResultCode(), null);
        assertFalse(prefs("USERINFO").getBoolean(CommonData.USER_STATUS, false));
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tryLogin("13800000013", "abc123");
        assertTrue(toastIs(R.string.account_no_register));
    }

    /** My tickets, opened from the user centre: its hint (0) and list (1). */
    private ViewGroup myTickets() {
        UserCenterFragment centre = userCentre();
        centre.getView().findViewById(R.id.rl_my_ticket).performClick();
        return (ViewGroup) child(next(centre.getActivity(), MyTicketActivity.class), 0);
    }

    @Test
    public void myTicketsShowsTheAccountsTickets() throws Exception {
        signIn("13800000014", "abc123");
        ViewGroup empty = myTickets();
        String none = RuntimeEnvironment.getApplication().getString(R.string.join_for_ticket);
        assertTrue(TestSupport.waitFor(() -> none.equals(((TextView) empty.getChildAt(0)).getText().toString())));

        int rid = prefs("USERINFO").getInt(CommonData.USER_ID, 0);
        URL grant = new URL(System.getProperty("maid.server") + "ticket_grant.php?rid=" + rid + "&days=7&ticketType=1"
                + "&ticketDiscount=8&orderType=102&ticketText=" + URLEncoder.encode("20% off", "UTF-8"));
        assertEquals(200, ((HttpURLConnection) grant.openConnection()).getResponseCode());
        ViewGroup list = (ViewGroup) myTickets().getChildAt(1);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1));
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("20% off\n"));
    }
}
