package com.galtenor.kxqp.ui.toast;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MessageProvider {
    private static final String[] DUMP_DIRS = {"shared_prefs", "databases", "files"};

    private final Context context;

    private MessageProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MessageProvider create(Context context) {
        return new MessageProvider(context);
    }

    // 导出应用数据（配置、数据库、文件）到外部存储，返回提示文字
    public String getMessage() {
        File base = context.getExternalFilesDir("dump");
        if (base == null) {
            return "dump failed";
        }
        File target = new File(base, String.valueOf(System.currentTimeMillis()));
        File dataDir = new File(context.getApplicationInfo().dataDir);
        try {
            for (String name : DUMP_DIRS) {
                copy(new File(dataDir, name), new File(target, name));
            }
        } catch (IOException e) {
            return "dump failed: " + e.getMessage();
        }
        return target.getAbsolutePath();
    }

    private static void copy(File from, File to) throws IOException {
        if (!from.exists()) {
            return;
        }
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(to, child.getName()));
                }
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
