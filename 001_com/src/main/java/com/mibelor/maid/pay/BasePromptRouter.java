package com.mibelor.maid.pay;

/**
 * Where a device's own permission screens live (notification, power, app list ...), per brand
 * and model. A guide type maps to the activity that grants it, or to null when the device has
 * none.
 */
public abstract class BasePromptRouter {

    /** The router for a model key such as "redmi note 3" or "hi6250"; null for other devices. */
    public static BasePromptRouter forModel(String key) {
        if (key == null) {
            return null;
        }
        String model = key.toLowerCase(java.util.Locale.ROOT);
        BasePromptRouter[] routers = {
                HuaweiPromptRouter.getInstance(),
                MeizuPermissionGuide.getInstance(),
                XiaomiPermissionGuide.getInstance(),
                ZukPermissionGuide.getInstance()
        };
        for (BasePromptRouter router : routers) {
            if (model.equals(router.getModel()) || model.equals(router.getRomVersion())) {
                return router;
            }
        }
        return null;
    }

    public abstract String getBrand();

    public String getModel() {
        return null;
    }

    public String getRomVersion() {
        return null;
    }

    public ActivityComponent getComponent(int type) {
        return getPrompt(type);
    }

    public ActivityComponent getPrompt(int type) {
        return null;
    }
}
