package com.mibelor.maid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.galtenor.kxqp.repository.AppRepository;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the game_res tree of cloned-app configs: "app_list[uid].config" files made of
 * {@code <glist .../>} rows inside {@code <listpack>}.
 */
public class GameResManager {
    private static final String TAG = "GameResManager";
    private static final String CONFIG_DIR = "game_res/3rd/config/";

    private static GameResManager instance;
    private Context context;

    public static synchronized GameResManager getInstance() {
        if (instance == null) {
            instance = new GameResManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (this.context == null && context != null) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }
    }

    public String getRootPath() {
        return context.getApplicationInfo().dataDir + "/.dygameres.apps/";
    }

    public String getDefaultRootPath() {
        return getRootPath();
    }

    public String getBasePath(boolean prefer64) {
        return prefer64 ? getRootPath() + "arm64/" : getRootPath();
    }

    public String getAppPath(String gameLib) {
        return getRootPath() + "game_res/3rd/jar/" + gameLib + ".jar";
    }

    public boolean isSafe(Context context, String gameLib, int uid) {
        return VersionManager.getInstance().checkCustomMulti(context, gameLib, uid);
    }

    public synchronized void saveAppList(List<AppItem> items, int uid) {
        for (boolean prefer64 : new boolean[]{false, true}) {
            File file = configFile(prefer64, uid);
            List<Map<String, String>> rows = readRows(file);
            if (rows.isEmpty()) {
                continue;
            }
            List<Map<String, String>> ordered = new ArrayList<>();
            for (AppItem item : items) {
                for (Map<String, String> row : rows) {
                    if (!ordered.contains(row)
                            && TextUtils.equals(row.get("gid"), item.getGameId())
                            && TextUtils.equals(row.get("glib"), item.getAppPackageName())) {
                        ordered.add(row);
                    }
                }
            }
            for (Map<String, String> row : rows) {
                if (!ordered.contains(row)) {
                    ordered.add(row);
                }
            }
            writeRows(file, ordered);
        }
    }

    public synchronized void updateDownloadStatus(String gameId, int status, String savePath) {
        for (File file : allConfigFiles()) {
            List<Map<String, String>> rows = readRows(file);
            boolean changed = false;
            for (Map<String, String> row : rows) {
                if (TextUtils.equals(row.get("gid"), gameId)) {
                    row.put("dstatus", String.valueOf(status));
                    if (savePath != null) {
                        row.put("savepath", savePath);
                    }
                    changed = true;
                }
            }
            if (changed) {
                writeRows(file, rows);
            }
        }
    }

    public synchronized void updateAppInfo(String gameId, String gameLib, Map<String, String> values,
                                           int uid, boolean prefer64) {
        File file = configFile(prefer64, uid);
        List<Map<String, String>> rows = readRows(file);
        boolean changed = false;
        for (Map<String, String> row : rows) {
            if ((TextUtils.isEmpty(gameId) || TextUtils.equals(row.get("gid"), gameId))
                    && TextUtils.equals(row.get("glib"), gameLib)) {
                row.putAll(values);
                changed = true;
            }
        }
        if (changed) {
            writeRows(file, rows);
        }
    }

    public synchronized void restoreApp(String gameId, String packageName) {
        File file = configFile(false, 0);
        List<Map<String, String>> rows = readRows(file);
        boolean changed = false;
        for (Map<String, String> row : rows) {
            if (TextUtils.equals(row.get("gid"), gameId) && TextUtils.equals(row.get("glib"), packageName)) {
                row.put("dstatus", "3");
                changed = true;
            }
        }
        if (changed) {
            writeRows(file, rows);
        }
        Log.d(TAG, "restoreApp: " + gameId + ", " + packageName + ", changed = " + changed);
    }

    public synchronized void refreshApp(String gameLib) {
        PackageInfo info;
        PackageManager pm = context.getPackageManager();
        try {
            info = pm.getPackageInfo(gameLib, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "refreshApp: not installed " + gameLib);
            return;
        }
        for (File file : allConfigFiles()) {
            List<Map<String, String>> rows = readRows(file);
            boolean changed = false;
            for (Map<String, String> row : rows) {
                if (TextUtils.equals(row.get("glib"), gameLib)) {
                    row.put("gver", String.valueOf(info.versionCode));
                    if (info.applicationInfo != null) {
                        row.put("gname", String.valueOf(info.applicationInfo.loadLabel(pm)));
                    }
                    changed = true;
                }
            }
            if (changed) {
                writeRows(file, rows);
            }
        }
    }

    private File configFile(boolean prefer64, int uid) {
        String name = uid > 0 ? "app_list" + uid : "app_list";
        return new File(getBasePath(prefer64) + CONFIG_DIR + name + ".config");
    }

    private List<File> allConfigFiles() {
        List<File> files = new ArrayList<>();
        for (boolean prefer64 : new boolean[]{false, true}) {
            File[] list = new File(getBasePath(prefer64) + CONFIG_DIR).listFiles();
            if (list == null) {
                continue;
            }
            for (File f : list) {
                if (f.getName().startsWith("app_list") && f.getName().endsWith(".config")) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    private List<Map<String, String>> readRows(File file) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (!file.exists()) {
            return rows;
        }
        try {
            String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            if (xml.trim().isEmpty()) {
                return rows;
            }
            if (!xml.contains("&amp;")) {
                xml = xml.replaceAll("&(?!(?:amp|quot|lt|gt|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
            }
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "UTF-8");
            int event = pull.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && pull.getName().equalsIgnoreCase("glist")) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < pull.getAttributeCount(); i++) {
                        row.put(pull.getAttributeName(i), pull.getAttributeValue(i));
                    }
                    rows.add(row);
                }
                event = pull.next();
            }
        } catch (Exception e) {
            Log.d(TAG, "readRows " + file + " failed: " + e);
            rows.clear();
        }
        return rows;
    }

    private void writeRows(File file, List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
        for (Map<String, String> row : rows) {
            sb.append("<glist");
            for (Map.Entry<String, String> e : row.entrySet()) {
                sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
            }
            sb.append("/>");
        }
        sb.append("</listpack>");
        File tmp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                w.write(sb.toString());
            }
            if (!tmp.renameTo(file)) {
                Log.d(TAG, "writeRows: rename failed " + file);
            }
            AppRepository.getInstance(context).refresh();
        } catch (Exception e) {
            Log.d(TAG, "writeRows " + file + " failed: " + e);
        }
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
