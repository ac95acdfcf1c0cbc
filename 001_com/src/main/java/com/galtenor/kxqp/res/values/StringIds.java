package com.galtenor.kxqp.res.values;

import android.content.Context;

import com.mibelor.maid.main.AppContextHolder;

/** String resource ids looked up by name; 0 when this build has no such string. */
public class StringIds {
    public static final int are_you_sure_del_app = id("are_you_sure_del_app");

    private static int id(String name) {
        Context context = AppContextHolder.getContext();
        return context == null ? 0 : context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
