package com.mibelor.maid.pay;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.core.util.ResourceHelper;
import com.galtenor.kxqp.info.PhoneInfo;

import java.lang.reflect.Method;

/**
 * 非IPhoneX屏状态适配工具类
 */
public class NotchUtils extends ResourceHelper {


    public static boolean hasNotch(Context context) {
        boolean ret = false;
        try {
            if (TextUtils.equals(PhoneInfo.getManufacturer(),"vivo")){
                Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
                Method method = FtFeature.getMethod("isFeatureSupport", int.class);
                // The method is static, so the receiver passed to invoke is ignored.
                ret = (boolean) method.invoke(FtFeature, 0x00000020);
            }
        } catch (ClassNotFoundException e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen Exception");
        } finally {
            // Returning from finally discards any throwable, so every failure yields false.
            return ret;
        }
    }

    public static Typeface getTypeface(Context context) {
        return null;
    }

    public static String getStringById(Context context, int resId) {
        // A null context or a resId of 0 yields an empty string.
        if (context == null || resId == 0) {
            Log.e("ConvertData", "getStringOfId: context is null or resId is 0");
            return "";
        }
        String res = "";
        // String.valueOf drops any styling the resource text carries.
        res = String.valueOf(context.getResources().getText(resId));
        return res;
    }
}
