package com.mibelor.maid.main;

import com.android.util.encrypt.AES;
import com.galtenor.kxqp.util.CommonData;

public class CryptoUtil {

    public static String encrypt(String content) {
        return AES.encryptToBase64(content);
    }

    public static String encode(String content) {
        return AES.encryptToBase64(content);
    }

    public static String decrypt(String content) {
        return AES.decryptFromBase64(content, CommonData.AESKey);
    }

    public static String decrypt(String content, String key) {
        return AES.decryptFromBase64(content, key);
    }
}
