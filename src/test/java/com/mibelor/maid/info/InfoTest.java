package com.mibelor.maid.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.spush.PushMessageManager;
import com.mibelor.maid.R;
import com.mibelor.maid.ShareActivity;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.AboutActivity;
import com.mibelor.maid.main.FeedbackActivity;
import com.mibelor.maid.main.GuidelineLauncher;
import com.mibelor.maid.main.HelpContentActivity;
import com.mibelor.maid.main.InfoDetailActivity;
import com.mibelor.maid.main.HowHandleActivity;
import com.mibelor.maid.main.InformationCenterActivity;
import com.mibelor.maid.main.MainContentActivity;
import com.mibelor.maid.main.UpdateChecker;
import com.mibelor.maid.main.AppUpdateChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localserver.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private static List<Integer> readStates(Context context) {
        List<Integer> states = new ArrayList<>();
        PushMessageManager.getInstance().queryMessages(context, list -> {
            for (PushMessageManager.MessageCallback.NotificationItem item : list) {
                states.add(item.getState());
            }
        });
        return states;
    }

    /** Taps the message titled title in the centre's list; returns the screen it starts. */
    private static Intent open(InformationCenterActivity centre, ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
            }
        }
        return shadowOf(centre).getNextStartedActivity();
    }

    @Test
    public void messageCentreListsServerMessagesAndOpeningOneMarksItRead() throws Exception {
        TestSupport.device();
        MessageService.addMessage("message", 101, "Welcome", "Clone any app twice.", "The team");
        MessageService.addMessage("notice", 102, "Maintenance", "Tonight.", "");
        InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) centre.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("Maintenance", list.getAdapter().getItem(0).toString());

        Intent opened = open(centre, list, "Welcome");
        assertEquals(InfoDetailActivity.class.getName(), opened.getComponent().getClassName());
        InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, opened).setup().get();
        assertEquals("Welcome", ((TextView) detail.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("Clone any app twice.", ((TextView) detail.findViewById(R.id.tv_message_content)).getText().toString());
        // Read state: the opened one is read, the other still unread; delivering again keeps both as they are.
        assertEquals(List.of(1, 0), readStates(centre));
        assertEquals(List.of(1, 0), readStates(centre));

        // A web message without a link opens the news screen; a direct message opens the screen it names.
        MessageService.addMessage("web", 103, "News", "", "");
        MessageService.addMessage("direct", 104, "Cannot install?", "", "", HowHandleActivity.class.getName());
        InformationCenterActivity again = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        ListView all = (ListView) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(TestSupport.waitFor(() -> all.getAdapter().getCount() == 4));
        Intent news = open(again, all, "News");
        Intent how = open(again, all, "Cannot install?");
        assertEquals(MainContentActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(news, 0).activityInfo.targetActivity);
        MainContentActivity content = Robolectric.buildActivity(MainContentActivity.class, news).setup().get();
        ((EditText) content.findViewById(R.id.et_search_frame)).setText("clone");
        content.findViewById(R.id.tv_search).performClick();
        assertTrue(shadowOf(content).getNextStartedActivity().getStringExtra("click_url").endsWith("word=clone"));
        HowHandleActivity handle = Robolectric.buildActivity(HowHandleActivity.class, how).setup().get();
        assertTrue(((TextView) handle.findViewById(R.id.tv_how_handle_02)).getText().toString().endsWith("OPPO R9、VIVO X6A。"));
    }

    @Test
    public void aboutShowsVersionAndTheUpdateCheckAnswers() throws Exception {
        TestSupport.device();
        MessageService.offerVersion(0, "", "", "");
        Intent check = new Intent("show_about").putExtra("from", "update");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, check).setup().get();
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertTrue(TestSupport.waitFor(() -> about.getString(R.string.now_is_new_version).equals(ShadowToast.getTextOfLatestToast())));

        MessageService.offerVersion(2, "2.0", "", "Faster clones");
        Robolectric.buildActivity(AboutActivity.class, check).setup();
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_about_updateVersionCode) != null));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("V2.0", ((TextView) offer.findViewById(R.id.tv_about_updateVersionCode)).getText().toString());

        // On mobile data (no Wi-Fi network info) the offer still shows.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        MessageService.offerVersion(3, "3.0", "", "Fewer crashes");
        Robolectric.buildActivity(AboutActivity.class, check).setup();
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != offer
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_about_updateVersionCode) != null));
        assertEquals("V3.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_about_updateVersionCode)).getText().toString());
    }

    @Test
    public void feedbackSendsTheTypedTextAndTheServerKeepsIt() throws Exception {
        TestSupport.device();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.editTextFeedback)).setText("The clone of my chat app crashes");
        ((EditText) feedback.findViewById(R.id.et_qq)).setText("123456");
        feedback.findViewById(R.id.button_feedback_submit).performClick();
        assertTrue(TestSupport.waitFor(() -> MessageService.feedback().stream()
                .anyMatch(f -> "The clone of my chat app crashes".equals(f.optString("content")) && "123456".equals(f.optString("qq")))));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.finish).getVisibility());
    }

    @Test
    public void shareBuildsTheShareIntent() throws Exception {
        TestSupport.device();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().putString("share_content", "Try Maid").commit();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Try Maid", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpShowsItsPages() throws Exception {
        TestSupport.device();
        HelpContentActivity help = Robolectric.buildActivity(HelpContentActivity.class).setup().get();
        ListView list = help.findViewById(R.id.lv_help);
        String[] questions = help.getResources().getStringArray(R.array.help_questions);
        assertEquals(questions.length, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals(questions[0], ((TextView) row.findViewById(R.id.tx_question)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tx_ask).getVisibility());
        list.performItemClick(row, 0, 0);
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tx_ask).getVisibility());
    }

    @Test
    public void thePermissionGuideOfTheDeviceBrandOpens() throws Exception {
        TestSupport.device();
        ShadowBuild.setModel("Redmi Note 3");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(new File(GuidelineLauncher.getGuidelineDirectory(host) + "redmi_note_3_launch").mkdirs());
        assertTrue(GuidelineLauncher.showGuideline(host, false));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        ViewGroup root = (ViewGroup) guide.findViewById(android.R.id.content);
        View go = ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        go.performClick();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals("com.miui.powerkeeper", settings.getComponent().getPackageName());
    }

    @Test
    public void rules() throws Exception {
        TestSupport.device();
        Context app = RuntimeEnvironment.getApplication();
        // Version comparison: only a strictly greater server code is newer.
        assertTrue(UpdateChecker.getInstance(app).isNewerVersion(1, 2));
        assertFalse(UpdateChecker.getInstance(app).isNewerVersion(2, 2));
        assertTrue(AppUpdateChecker.getInstance(app).isGreater(120, 121));
        assertFalse(AppUpdateChecker.getInstance(app).isGreater(121, 120));
        // Empty feedback: the app's message, nothing sent.
        int kept = MessageService.feedback().size();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.button_feedback_submit).performClick();
        assertEquals(feedback.getString(R.string.error_feedback_content), ShadowToast.getTextOfLatestToast());
        assertEquals(kept, MessageService.feedback().size());
    }
}
