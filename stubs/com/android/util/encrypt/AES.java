// Stand-in for com.android.util.encrypt.AES (private crypto helper): AES/ECB/PKCS5Padding with Base64, default key CommonData.AESKey; called members only.
package com.android.util.encrypt;

import android.util.Log;

import com.galtenor.kxqp.util.CommonData;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encryptToBase64(String content) {
        return encryptToBase64(content, CommonData.AESKey);
    }

    public static String decryptFromBase64(String content) {
        return decryptFromBase64(content, CommonData.AESKey);
    }

    public static String decryptFromBase64(String content, String key) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(content.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("AES", "decryptFromBase64: " + e);
            return null;
        }
    }

    private static String encryptToBase64(String content, String key) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (Exception e) {
            Log.e("AES", "encryptToBase64: " + e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
