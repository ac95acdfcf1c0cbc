package com.mibelor.maid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.util.PrivacyDialogHelper;
import com.mibelor.maid.BootstrapApplication;
import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.add.AddAppTest;
import com.mibelor.maid.clone.CloneLaunchTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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

    /**
     * On a phone of 360 x 740 dp, from the launcher by touch: the terms, the main screen, the screens its top bar and
     * tiles open, sign-in from the VIP screen, the drawer and About. On each, every control shown has a size, lies on
     * the screen (scrolled to where it scrolls) and is what a touch on it reaches; every text shown has a size.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAPhoneEachControlOnTheWayInHasASizeAPlaceAndTakesATouch() throws Exception {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        AddAppTest.install(app, "com.example.game", "Game");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog terms = ShadowDialog.getLatestDialog();
        View termsWindow = terms.getWindow().getDecorView();
        assertUsable("terms", termsWindow, termsWindow);
        touch(termsWindow, terms.findViewById(R.id.tv_right));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(hello).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View window = main.getWindow().getDecorView();
        assertUsable("main", window, window);

        for (int id : new int[]{R.id.m_add, R.id.m_search, R.id.ll_main_news, R.id.ll_main_vip}) {
            Thread.sleep(600); // the main screen ignores a tap within 500 ms of the last one
            Activity opened = open(main, window, main.findViewById(id));
            View openedWindow = opened.getWindow().getDecorView();
            assertUsable(opened.getClass().getSimpleName(), openedWindow, openedWindow);
            if (id == R.id.ll_main_vip) { // the VIP screen's member row asks to sign in
                Activity login = open(opened, openedWindow, opened.findViewById(R.id.ll_member));
                assertUsable(login.getClass().getSimpleName(), login.getWindow().getDecorView(), login.getWindow().getDecorView());
            }
            opened.finish();
        }

        Thread.sleep(600); // as above: past the main screen's 500 ms guard
        touch(window, main.findViewById(R.id.m_menu));
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_drawerlayout)).isDrawerOpen(Gravity.START));
        assertUsable("drawer", window, main.findViewById(R.id.main_usercenter));
        RecyclerView rows = main.findViewById(R.id.user_setting_recycler);
        Thread.sleep(350); // the user centre's double-tap guard
        Activity about = open(main, window, rows.getChildAt(4));
        assertEquals(AboutActivity.class, about.getClass());
        assertUsable("about", about.getWindow().getDecorView(), about.getWindow().getDecorView());
    }

    /** Checks each control and text shown in part of the window: a size, a place on the screen, and a touch reaches each control. */
    private static void assertUsable(String screen, View window, View part) throws Exception {
        List<View> shown = new ArrayList<>();
        collectShown(part, shown);
        int controls = 0;
        for (View view : shown) {
            boolean control = view.hasOnClickListeners() && view.isEnabled() && !hasControlInside(view);
            if (control || view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String name = screen + ": " + name(view);
                Rect seen = seenPart(name, view);
                if (control) {
                    assertTrue(name + " is not reached by a touch", pressedByTouch(window, view, seen));
                    controls++;
                }
            }
        }
        assertTrue(screen + " shows no control", controls > 0);
    }

    private static void collectShown(View view, List<View> shown) {
        if (view.isShown()) {
            shown.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectShown(((ViewGroup) view).getChildAt(i), shown);
                }
            }
        }
    }

    private static boolean hasControlInside(View view) {
        List<View> inside = new ArrayList<>();
        collectShown(view, inside);
        for (View child : inside) {
            if (child != view && child.hasOnClickListeners()) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName()) + text;
    }

    /** The part of the view that shows in the window, once scrolled to; fails when the view is 0 px or off the screen. */
    private static Rect seenPart(String name, View view) {
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        assertTrue(name + " is off the screen", view.getGlobalVisibleRect(seen) && !seen.isEmpty());
        return seen;
    }

    /** Presses the middle of the seen part and lets go without a tap: true when the view (or a part of it) took the press. */
    private static boolean pressedByTouch(View window, View view, Rect seen) {
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // in a scrolling parent the press waits for the tap timeout
        List<View> parts = new ArrayList<>();
        collectShown(view, parts);
        boolean pressed = false;
        for (View part : parts) {
            pressed |= part.isPressed();
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, seen.exactCenterX(), seen.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        return pressed;
    }

    /** A tap (down and up) on the middle of the seen part of the view. */
    private static void touch(View window, View view) {
        Rect seen = seenPart(name(view), view);
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the view and builds the screen that the tap starts. */
    private static Activity open(Activity from, View window, View view) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        touch(window, view);
        Intent started = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            started = next;
        }
        for (Intent next; started == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started = next;
        }
        assertTrue(name(view) + " opens nothing", started != null);
        ActivityInfo info = app.getPackageManager().resolveActivity(started, 0).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        Activity opened = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(opened.isFinishing());
        return opened;
    }
}
