package com.mibelor.maid.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mibelor.maid.main.InstallCheckDispatcher;
import com.mibelor.maid.main.SpUtil;
import com.mibelor.maid.main.StartOrAddAppCheckUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddRulesTest {

    @Test
    public void startTipShowsOncePerTipId() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("start_app_config", 0).edit().putString("config",
                "{\"data\":[{\"pkg\":\"a.once\",\"tip\":{\"tip_id\":5,\"tip_type\":0,\"tip_action\":1}},"
                        + "{\"pkg\":\"a.none\",\"tip\":{\"tip_id\":0,\"tip_type\":0}}]}").commit();
        assertEquals(5, StartOrAddAppCheckUtil.getValidTip(app, "a.once").getTip_id());
        assertNull(StartOrAddAppCheckUtil.getValidTip(app, "a.once"));
        assertNull(StartOrAddAppCheckUtil.getValidTip(app, "a.none"));
        assertNull(StartOrAddAppCheckUtil.getValidTip(app, "a.unknown"));
    }

    @Test
    public void installCheckAsksOnlyForListedPackages() {
        Application app = RuntimeEnvironment.getApplication();
        SpUtil.putString(app, "obb_config", "black_list", "[\"a.listed\"]");
        InstallCheckDispatcher dispatcher = InstallCheckDispatcher.getInstance();
        assertTrue(dispatcher.isPackageAllowed(app, "a.listed"));
        assertFalse(dispatcher.isPackageAllowed(app, "a.other"));
        boolean[] continued = {false};
        dispatcher.showObbDialog(app, new com.mibelor.maid.main.AppInfo(), () -> continued[0] = true);
        assertTrue(continued[0]);
    }
}
