package com.mibelor.maid.main;

import android.content.Context;

public class AssistantUtil {

    public static String getAssistantPkgName(Context context) {
        return AbiChecker.getAssistantPkgName(context);
    }
}
