package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.pay.VipManager;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.FreeTrialCallbacks;
import com.mibelor.maid.main.FreeTrialManager;
import com.mibelor.maid.main.SpUtil;
import com.mibelor.maid.main.ad.VipChecker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest {

    @Test
    public void theTrialGateRefusesAnUnpaidUser() throws Exception {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        FreeTrialManager trial = FreeTrialManager.getInstance();

        int[] pay = new int[1];
        trial.tryFreePay(app, result -> pay[0] = result);
        assertTrue(TestSupport.waitFor(() -> pay[0] != 0));
        assertEquals(2, pay[0]);
        assertFalse(VipChecker.isTrialVip(app));
        // The request counts as the trial having been opened.
        assertTrue(SpUtil.getBoolean(app, "open_freePay", "hasOpenFreePay", false));

        // Unpaid: the timeout takes the locked app away and tells the caller.
        SharedPreferences lock = app.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        lock.edit().putString("lock_app_package", "com.example.game").commit();
        List<String> events = new CopyOnWriteArrayList<>();
        FreeTrialCallbacks.TimeoutCallback callback = new FreeTrialCallbacks.TimeoutCallback() {
            public void onError() { events.add("error"); }
            public void onSuccess() { events.add("success"); }
            public void onVIPFreeTimeOut() { events.add("vipTimeout"); }
            public void onMultiFreeTimeOut() { }
            public void onNoAdFreeTimeOut() { }
            public void onSuccessWithVIPFreeStatus(boolean changeB, boolean changeA) { }
            public void onSuccessWithMultiFreeStatus(boolean changeB, boolean changeA) { }
            public void onSuccessWithNoAdFreeStatus(boolean changeB, boolean changeA) { }
            public void onSuccessWithStatusChange() { }
        };
        trial.checkFreeTimeout(app, callback);
        assertTrue(TestSupport.waitFor(() -> events.contains("success")));
        assertTrue(events.contains("vipTimeout"));
        assertEquals("", lock.getString("lock_app_package", null));

        // A paid VIP keeps it.
        VipManager.setVipStatus(app, 2);
        lock.edit().putString("lock_app_package", "com.example.game").commit();
        events.clear();
        trial.checkFreeTimeout(app, callback);
        assertTrue(TestSupport.waitFor(() -> events.contains("success")));
        assertFalse(events.contains("vipTimeout"));
        assertEquals("com.example.game", lock.getString("lock_app_package", null));
    }
}
