/*
 * Singleton prompt route for the brand xiaomi, model redmi note 3. getComponent returns a target
 * only for type 2: the com.miui.powerkeeper hide-mode activity, named with the prompt
 * redmi_note3_charge_permiss_prompt. Any other type gets null. The nested holder creates the
 * instance when getInstance is first called.
 */
package com.mibelor.maid.pay;

public class XiaomiPermissionGuide extends BasePromptRouter {

    private XiaomiPermissionGuide(){}

    public static XiaomiPermissionGuide getInstance(){
        return XiaomiHolder.INSTANCE;
    }

    @Override
    public String getBrand() {
        return "xiaomi";
    }

    @Override
    public String getModel() {
        return "redmi note 3";
    }

    @Override
    public ActivityComponent getComponent(int type) {
        if (type != 2) {
            return null;
        }
        return new ActivityComponent("com.miui.powerkeeper",
                "com.miui.poweroptimize.hidemode.PowerHideModeActivity",
                "redmi_note3_charge_permiss_prompt", "");
    }

    private static class XiaomiHolder{
        private static final XiaomiPermissionGuide INSTANCE = new XiaomiPermissionGuide();
    }
}
