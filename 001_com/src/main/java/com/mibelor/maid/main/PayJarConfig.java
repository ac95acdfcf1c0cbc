package com.mibelor.maid.main;

import com.galtenor.kxqp.baseinterface.Confuseable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PayJarConfig implements Confuseable {

    // 支付插件包按原样存放，解码即拷贝到目标路径
    @Override
    public void decode(String srcPath, String destPath) {
        if (srcPath.equals(destPath)) {
            return;
        }
        try {
            Files.copy(new File(srcPath).toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.d("PayJarConfig", "decode: " + e.getMessage());
        }
    }
}
