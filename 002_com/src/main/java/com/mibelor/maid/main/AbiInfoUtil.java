package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AbiInfoUtil {
    private static final String TAG = "AbiInfoUtil";

    public static Set<String> getAbiInfo(Context context, String pkg, String apkPath) {
        Set<String> abis = new TreeSet<>();
        if (TextUtils.isEmpty(apkPath)) {
            return abis;
        }
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/") && name.endsWith(".so")) {
                    int end = name.indexOf('/', 4);
                    if (end > 4) {
                        abis.add(name.substring(4, end));
                    }
                }
            }
        } catch (IOException e) {
            Logger.d(TAG, "getAbiInfo " + pkg + ": " + e.getMessage());
        }
        return abis;
    }

    public static String formatAbi(Set<String> abis) {
        if (abis == null || abis.isEmpty()) {
            return "none";
        }
        return TextUtils.join(", ", abis);
    }
}
