package com.mibelor.maid;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.main.SpUtil;

import java.util.ArrayList;

/** Keeps which apps the user imported from the guide ("guide_import"), and when. */
public class ImportedAppsRecorder {

    public static void record(Context context, ArrayList<String> packages) {
        SpUtil.putString(context, "guide_import", "packages", TextUtils.join(";", packages));
        SpUtil.putLong(context, "guide_import", "time", System.currentTimeMillis());
    }
}
