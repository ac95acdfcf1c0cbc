package com.galtenor.kxqp.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ApkInfoReader {

    // 定制信息写在安装包的 zip 注释中
    public static String readCustomizedInfo(Context context, File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            return zip.getComment();
        } catch (IOException e) {
            return null;
        }
    }
}
