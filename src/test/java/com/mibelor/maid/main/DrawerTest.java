package com.mibelor.maid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.R;
import com.mibelor.maid.ShareActivity;
import com.mibelor.maid.TestSupport;
import com.galtenor.kxqp.util.CommonData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** Taps the drawer row at position (past the user centre's 300 ms double-tap guard) and returns what it started. */
    private static Intent tap(MainActivity main, RecyclerView rows, int position) throws InterruptedException {
        Thread.sleep(350);
        rows.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String startedClass(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void drawerRowsOpenWhatTheyNameAndTheUpdateCheckAnswers() throws Exception {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog terms = ShadowDialog.getLatestDialog();
        assertFalse(terms.findViewById(R.id.cb_noToast).isShown());
        terms.findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(hello).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.getMainFragment().getView().findViewById(R.id.m_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = main.findViewById(R.id.user_setting_recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.setting_title)).getText().toString());
        }
        assertEquals(List.of(main.getString(R.string.open_vip), main.getString(R.string.memory_clean),
                main.getString(R.string.task_clean), main.getString(R.string.new_version_publish),
                main.getString(R.string.about), main.getString(R.string.privacy_setting)), titles);
        Intent aboutIntent = tap(main, rows, 4);
        assertEquals(AboutActivity.class.getName(), startedClass(aboutIntent));
        // About: each entry shows its word; a tap opens the market, the agreement, the privacy policy, the QQ group.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        int[] entries = {R.id.textView_grade, R.id.tv_protocol, R.id.tv_privacy, R.id.contact_us_layout};
        int[] words = {R.string.rate_us, R.string.user_protocol, R.string.privacy_policy, R.string.contact_us};
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            TextView entry = about.findViewById(entries[i]);
            assertTrue(entry.isShown());
            assertEquals(about.getString(words[i]), entry.getText().toString());
            entry.performClick();
            opened.add(shadowOf(about).getNextStartedActivity());
        }
        assertTrue(opened.get(0).getData().toString().startsWith("market://details?id=" + app.getPackageName()));
        assertEquals(CommonData.APP_SERVICE_PROTOCOL_20_URL, opened.get(1).getStringExtra("click_url"));
        assertEquals(CommonData.PRIVACY_20_URL, opened.get(2).getStringExtra("click_url"));
        assertEquals(InformActivity.class.getName(), opened.get(2).getComponent().getClassName());
        assertTrue(opened.get(3).getData().toString().endsWith("k%3D" + about.getString(R.string.qq_group_key)));
        assertEquals(PrivacyActivity.class.getName(), startedClass(tap(main, rows, 5)));

        // The update check: "up to date" while the server offers nothing higher, the offer when it does.
        MessageService.offerVersion(0, "", "", "");
        tap(main, rows, 3);
        assertTrue(TestSupport.waitFor(() -> main.getString(R.string.now_is_new_version).equals(ShadowToast.getTextOfLatestToast())));
        MessageService.offerVersion(2, "2.0", "", "Faster clones");
        tap(main, rows, 3);
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fl_content) != null));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        ViewGroup message = (ViewGroup) ((ViewGroup) offer.findViewById(R.id.fl_content)).getChildAt(0);
        assertEquals("2.0\nFaster clones", ((TextView) message.getChildAt(0)).getText().toString());
        assertFalse(offer.findViewById(R.id.cb_noToast).isShown());

        // Share with friends: the share screen, by the name the row starts, hands the text to the system share sheet.
        Thread.sleep(350);
        main.findViewById(R.id.rl_share_friend).performClick();
        Intent share = null;
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            share = started; // the tap's start is the latest
        }
        assertEquals(ShareActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.targetActivity);
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        Intent send = shadowOf(sheet).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        // More settings opens and keeps its switch.
        Thread.sleep(350);
        main.findViewById(R.id.rl_more_settings).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        MoreSettingsActivity settings = Robolectric.buildActivity(MoreSettingsActivity.class, more).setup().get();
        CheckBox bgRunning = settings.findViewById(R.id.cb_bg_running);
        assertTrue(bgRunning.isChecked());
        bgRunning.performClick();
        settings.finish();
        settings = Robolectric.buildActivity(MoreSettingsActivity.class, more).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_bg_running)).isChecked());
    }
}
