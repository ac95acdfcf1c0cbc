/*
 * Supplies one shared prompt router that reports manufacturer "vivo" and model "vivo x6a". Its
 * getComponent gives an activity component only for permission code 2 and null for any other code.
 */
package com.mibelor.maid.pay;

public class ZukPermissionGuide extends BasePromptRouter {

    private ZukPermissionGuide() {
    }

    @Override
    public String getManufacturer() {
        return "vivo";
    }

    @Override
    public String getModel() {
        return "vivo x6a";
    }

    @Override
    public ActivityComponent getComponent(int allowPermission) {
        switch (allowPermission) {
            default:
                return null;
            case 2:
                return new ActivityComponent("com.vivo.abe",
                        "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity", "vivo_x6_charge_permiss_prompt", "");
        }
    }

    public static ZukPermissionGuide getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * once, on demand.
     */
    private static class Holder {
        private static final ZukPermissionGuide INSTANCE = new ZukPermissionGuide();
    }
}
