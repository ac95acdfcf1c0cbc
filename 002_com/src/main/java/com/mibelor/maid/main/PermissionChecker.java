package com.mibelor.maid.main;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

public class PermissionChecker {

    private static final int STYLE_BOLD = 1;
    private static final int STYLE_CONTENT = 2;
    private static final int STYLE_TITLE_AND_BOLD = 3;
    private static final int STYLE_TITLE_AND_CONTENT = 4;
    private static final int STYLE_GREEN = 5;

    private static SharedPreferences config() {
        return ContextHolder.getContext().getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE);
    }

    private static int privacyStyle() {
        return config().getInt("privacy_dialog_style", 0);
    }

    public static boolean isBoldStyle() {
        return privacyStyle() == STYLE_BOLD;
    }

    public static boolean isContentStyle() {
        return privacyStyle() == STYLE_CONTENT;
    }

    public static boolean isTitleAndBoldStyle() {
        return privacyStyle() == STYLE_TITLE_AND_BOLD;
    }

    public static boolean isTitleAndContentStyle() {
        return privacyStyle() == STYLE_TITLE_AND_CONTENT;
    }

    public static boolean isGreenStyle() {
        return privacyStyle() == STYLE_GREEN;
    }

    public static boolean needsQuitConfirm() {
        return config().getBoolean("privacy_quit_confirm", false);
    }

    public static boolean needsRefuseConfirm() {
        return config().getBoolean("privacy_refuse_confirm", false);
    }

    public static boolean isPermitted(String packageName) {
        return config().getBoolean("support_reward_" + packageName, false);
    }

    public static boolean isPermittedByChannel() {
        return config().getBoolean("support_ali_channel", false);
    }

    public static boolean isPermittedByRegion() {
        return config().getBoolean("support_ali_region", false);
    }

    public static boolean isPermittedByDevice() {
        return config().getBoolean("support_ali_device", false);
    }

    public static boolean check() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean hasOverlayPermission() {
        return Settings.canDrawOverlays(ContextHolder.getContext());
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context, boolean write) {
        String permission = write ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSdDirAccessible(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasStoragePermission(context, false);
    }
}
