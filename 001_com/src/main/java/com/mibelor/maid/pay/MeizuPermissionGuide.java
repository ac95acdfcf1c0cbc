/*
 * Singleton prompt route for the brand meizu, model mx5. getComponent returns a target only for
 * type 2: the com.meizu.safe power permission activity, named with the prompt
 * mx5_charge_permiss_prompt. Any other type gets null. The nested holder creates the instance when
 * getInstance is first called.
 */
package com.mibelor.maid.pay;

public class MeizuPermissionGuide extends BasePromptRouter {

    private MeizuPermissionGuide(){}

    public static MeizuPermissionGuide getInstance(){
        return MeizuHolder.INSTANCE;
    }

    @Override
    public String getBrand() {
        return "meizu";
    }

    @Override
    public String getModel() {
        return "mx5";
    }

    @Override
    public ActivityComponent getComponent(int type) {
        if (type != 2) {
            return null;
        }
        return new ActivityComponent("com.meizu.safe",
                "com.meizu.safe.powerui.PowerAppPermissionActivity",
                "mx5_charge_permiss_prompt", "");
    }

    private static class MeizuHolder{
        private static final MeizuPermissionGuide INSTANCE = new MeizuPermissionGuide();
    }
}
