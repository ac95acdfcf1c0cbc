/*
 * Singleton prompt route for the brand zuk, model zuk z2131. getComponent returns a target only
 * for type 4: the com.zui.safecenter main tab activity, named with the prompt
 * zuk_relevance_permiss_prompt. Any other type gets null. The nested holder creates the instance
 * on first getInstance.
 */
package com.mibelor.maid.pay;

/**
 * ZUK 设备权限引导
 */
public class ZukPermissionGuide extends BasePromptRouter {

    private ZukPermissionGuide(){}

    public static ZukPermissionGuide getInstance(){
        return ZukHolder.INSTANCE;
    }

    @Override
    public String getBrand() {
        return "zuk";
    }

    @Override
    public String getModel() {
        return "zuk z2131";
    }

    @Override
    public ActivityComponent getComponent(int type) {
        if (type != 4) {
            return null;
        }
        return new ActivityComponent("com.zui.safecenter","com.lenovo.safecenter.MainTab.LeSafeMainActivity",
                "zuk_relevance_permiss_prompt","");
    }

    private static class ZukHolder{
        private static final ZukPermissionGuide INSTANCE = new ZukPermissionGuide();
    }
}
