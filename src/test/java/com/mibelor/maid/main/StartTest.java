package com.mibelor.maid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.galtenor.kxqp.util.PrivacyDialogHelper;
import com.mibelor.maid.BootstrapApplication;
import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.clone.CloneLaunchTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksForTheTermsThenHandsOn() throws Exception {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BootstrapApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HelloActivity.class.getName(), launch.getComponent().getClassName());

        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());

        terms.findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue(PrivacyDialogHelper.isPrivacyAgreed(app));
        Intent next = shadowOf(hello).getNextStartedActivity();
        assertNotNull(next);
        String target = next.getComponent().getClassName();
        assertTrue(target, target.equals(MainActivity.class.getName()) || target.equals(NavGuideActivity.class.getName()));
    }

    @Test
    public void mainScreenShowsTheGridAndTheUserCentre() throws Exception {
        TestSupport.device();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View grid = main.getMainFragment().getView();
        assertNotNull(grid);
        assertTrue(grid.findViewById(R.id.layout_container).isShown());
        assertTrue(grid.findViewById(R.id.m_add).isShown());
        assertTrue(main.getUserCenterFragment().isAdded());
        assertNotNull(main.findViewById(R.id.main_usercenter).findViewById(R.id.user_setting_recycler));

        // The menu button opens the drawer with the user centre.
        DrawerLayout drawer = main.findViewById(R.id.main_drawerlayout);
        grid.findViewById(R.id.m_menu).performClick();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void oneKeyRepairInTheDrawerRepairsTheClones() throws Exception {
        MainActivity main = CloneLaunchTest.mainWithClones("Game").get();
        main.getMainFragment().getView().findViewById(R.id.m_menu).performClick();
        main.findViewById(R.id.rl_one_key_repair).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getString(R.string.repair_success).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(VirtualAppManager.getInstance().getClonedPackages(main, 0).contains("com.example.game"));
    }

    @Test
    public void longPressOnTheNewsTileAsksToHideTheNews() throws Exception {
        TestSupport.device();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View news = main.getMainFragment().getView().findViewById(R.id.ll_main_news);
        Dialog before = ShadowDialog.getLatestDialog();
        // The long press is consumed, so the tap that opens the news screen does not follow it.
        assertTrue(news.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertTrue(ask != before);
        assertTrue(ask.isShowing());
    }

    @Test
    public void backOnTheMainScreenWithNothingOpenLeavesTheApp() throws Exception {
        TestSupport.device();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
