/*
 * Supplies one device brand's settings screens as prompt targets through a lazily built singleton.
 * It reports fixed brand and ROM strings and maps prompt type 1, 2 or 3 to a system-manager
 * activity plus the resource names used for its hint text.
 */
package com.mibelor.maid.pay;

public class HuaweiPromptRouter extends BasePromptRouter {

    /**
     * The holder class delays building the single instance until getInstance first touches it, and
     * class initialization guarantees it is created only once.
     */
    private static class SingletonHolder {
        private static final HuaweiPromptRouter INSTANCE = new HuaweiPromptRouter();
    }

    public static HuaweiPromptRouter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public String getBrand() {
        return "huawei";
    }

    @Override
    public String getRomVersion() {
        return "hi6250";
    }

    @Override
    public ActivityComponent getPrompt(int typePrompt) {
        switch (typePrompt) {
            case 1:
                return new ActivityComponent("com.huawei.systemmanager",
                        "com.huawei.notificationmanager.ui.NotificationManagmentActivity",
                        "huawei_notification_permiss_prompt", "");
            case 2:
                return new ActivityComponent("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity",
                        "huawei_charge_permiss_prompt", "");
            case 3:
                return new ActivityComponent("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity",
                        "applist_permission_hint", "", "applist_default");
            // Any type other than 1 to 3 yields null, so the caller gets no component to launch.
            default:
                return null;
        }
    }
}
