/*
 * Looks up app resources by name and type in the context's own package, and checks for a vivo
 * screen notch through a reflective system call. The name-based helpers all go through
 * getIdentifier, which yields 0 for unknown names; what that 0 leads to depends on the caller.
 */
package com.mibelor.maid.pay;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.core.util.ResourceHelper;
import com.galtenor.kxqp.info.PhoneInfo;

import java.lang.reflect.Method;

/**
 * 非IPhoneX屏状态适配工具类
 */
public class NotchUtils extends ResourceHelper {


    /**
     * Runs only when the manufacturer string equals "vivo" exactly. It loads the system class by
     * name and invokes its static feature query with the fixed flag 0x00000020. The return in
     * finally makes any failure, including a missing class or method, yield false.
     */
    public static boolean hasNotch(Context context) {
        boolean ret = false;
        try {
            if (TextUtils.equals(PhoneInfo.getManufacturer(),"vivo")){
                Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
                Method method = FtFeature.getMethod("isFeatureSupport", int.class);
                ret = (boolean) method.invoke(FtFeature, 0x00000020);
            }
        } catch (ClassNotFoundException e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    public static Typeface getTypeface(Context context) {
        return null;
    }

    public static String getStringById(Context context, int resId) {
        // A null context or id 0 gives an empty string, so getString with an unknown name also
        // returns "".
        if (context == null || resId == 0) {
            Log.e("ConvertData", "getStringOfId: context is null or resId is 0");
            return "";
        }
        String res = "";
        res = String.valueOf(context.getResources().getText(resId));
        return res;
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static String getString(Context context, String name) {
        return getStringById(context, getIdentifier(context, name, "string"));
    }

    public static int getColor(Context context, String name) {
        // An unknown name yields id 0, for which Resources throws NotFoundException.
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }

    /**
     * 按布局名加载布局，布局不存在时返回null
     */
    public static View inflate(Context context, String layoutName) {
        int layoutId = getIdentifier(context, layoutName, "layout");
        if (layoutId == 0) {
            Log.e("NotchUtils", "inflate: no layout " + layoutName);
            return null;
        }
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static Animation loadAnimation(Context context, String name) {
        // As with getColor, an unknown name passes id 0 and loading throws NotFoundException.
        return AnimationUtils.loadAnimation(context, getIdentifier(context, name, "anim"));
    }

    /**
     * The cast truncates: 3 dp at density 1.5 is 4.5 and is returned as 4.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the platform's status_bar_height dimen and returns 0 when that resource is absent.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
