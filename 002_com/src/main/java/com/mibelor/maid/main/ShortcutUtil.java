package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.ShortcutManager;

public class ShortcutUtil {

    /** True when the launcher holds at least one pinned shortcut of this app. */
    public static boolean isShortcutAdded(Context context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        return shortcutManager != null && !shortcutManager.getPinnedShortcuts().isEmpty();
    }
}
