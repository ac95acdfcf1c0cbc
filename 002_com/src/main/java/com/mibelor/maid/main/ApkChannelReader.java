package com.mibelor.maid.main;

import android.content.Context;

import com.galtenor.kxqp.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class ApkChannelReader {
    private static final String TAG = "ApkChannelReader";
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;

    // 读取安装包 zip 注释中附带的信息
    public static String readExtra(Context context, File apkFile) {
        if (apkFile == null || !apkFile.isFile()) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(apkFile, "r")) {
            long length = raf.length();
            if (length < EOCD_MIN_SIZE) {
                return null;
            }
            long stop = Math.max(0, length - EOCD_MIN_SIZE - MAX_COMMENT_SIZE);
            for (long pos = length - EOCD_MIN_SIZE; pos >= stop; pos--) {
                raf.seek(pos);
                if (Integer.reverseBytes(raf.readInt()) != EOCD_SIGNATURE) {
                    continue;
                }
                raf.seek(pos + 20);
                int commentLength = Short.reverseBytes(raf.readShort()) & 0xffff;
                if (pos + EOCD_MIN_SIZE + commentLength != length) {
                    continue;
                }
                if (commentLength == 0) {
                    return null;
                }
                byte[] comment = new byte[commentLength];
                raf.readFully(comment);
                return new String(comment, StandardCharsets.UTF_8).trim();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "readExtra: " + e.getMessage());
        }
        return null;
    }
}
