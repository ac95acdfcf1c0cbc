package com.mibelor.maid.ad;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/** Reads the zip central directory of an APK and lists its stored entries under assets/. */
public class AppListParser {
    private static final String TAG = "AppListParser";
    private final ArrayList<CacheEntry> entries = new ArrayList<>();

    public static ArrayList<AppListParser> parse(String apkPath) {
        ArrayList<AppListParser> result = new ArrayList<>();
        try (RandomAccessFile file = new RandomAccessFile(apkPath, "r")) {
            long eocd = findEndOfCentralDirectory(file);
            if (eocd < 0) {
                return result;
            }
            file.seek(eocd + 10);
            int count = readShort(file);
            file.seek(eocd + 16);
            long pos = readInt(file);
            AppListParser parser = new AppListParser();
            for (int i = 0; i < count; i++) {
                file.seek(pos);
                if (readInt(file) != 0x02014b50L) {
                    break;
                }
                file.seek(pos + 10);
                int method = readShort(file);
                file.seek(pos + 20);
                long size = readInt(file);
                file.seek(pos + 28);
                int nameLen = readShort(file);
                int extraLen = readShort(file);
                int commentLen = readShort(file);
                file.seek(pos + 42);
                long localHeader = readInt(file);
                byte[] name = new byte[nameLen];
                file.seek(pos + 46);
                file.readFully(name);
                String entryName = new String(name, "UTF-8");
                if (method == 0 && entryName.startsWith("assets/")) {
                    file.seek(localHeader + 26);
                    int localNameLen = readShort(file);
                    int localExtraLen = readShort(file);
                    parser.entries.add(new CacheEntry(entryName, localHeader + 30 + localNameLen + localExtraLen, size));
                }
                pos += 46 + nameLen + extraLen + commentLen;
            }
            result.add(parser);
        } catch (IOException e) {
            Log.e(TAG, "parse: " + apkPath + ", " + e.getMessage());
        }
        return result;
    }

    /** The index-th stored assets entry, or null. */
    public CacheEntry getEntry(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    private static long findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        long length = file.length();
        for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xFFFF); pos--) {
            file.seek(pos);
            if (readInt(file) == 0x06054b50L) {
                return pos;
            }
        }
        return -1;
    }

    private static int readShort(RandomAccessFile file) throws IOException {
        return file.read() | (file.read() << 8);
    }

    private static long readInt(RandomAccessFile file) throws IOException {
        return (readShort(file) | ((long) readShort(file) << 16)) & 0xFFFFFFFFL;
    }
}
