/*
 * Maps numeric pay types to BasePay implementations loaded by class name. The type picks a jar
 * name and class name. The InitialData instance found through ClassLoaderHolder is asked to load
 * that jar, then the class is found and its static getInstance(Context) is called. OPPO and
 * unknown types have no class name and return null before any loading.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.main.ClassLoaderHolder;
import com.mibelor.maid.main.PayJarConfig;
import com.galtenor.kxqp.baseinterface.Confuseable;

public class PayType {


    private static final String TAG = "PayType";
    /**
     * 支付宝
     */
    public static final int ALI = 1;

    /**
     * 微信
     */
    public static final int WX = 2;

    /**
     * 京东
     */
    public static final int JD = 3;

    /**
     * OPPO
     */
    public static final int OPPO = 4;

    /**
     * 银行卡
     */
    public static final int YINLIAN = 5;

    /**
     * Indexed by the type constants, so index 0 and OPPO (4) hold empty entries that keep the
     * later indices aligned.
     */
    public static final String[] PAY_CLASS_NAMES = {"", "com.galtenor.kxqp.pay.ali.AliPay",
            "com.galtenor.kxqp.pay.wx.WxPay", "com.galtenor.kxqp.pay.jd.JDPay", "", "com.chinaums.pppay.zm.YinLianPay"};

    public static BasePay getPayByType(Context context, int type) {
        String jarName = null;
        String className = "";
        PayJarConfig config = null;
        // Falls back to the application class loader only when no loader was set before.
        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = context.getApplicationContext().getClassLoader();
        }
        switch (type) {
            case ALI://获取对应的名字
                jarName = "alipay";
                className = PAY_CLASS_NAMES[ALI];
                config = new PayJarConfig();
                break;
            case WX://获取对应的名字
                // WX is loaded from the same jar name as YINLIAN.
                jarName = "yinLianPay";
                className = PAY_CLASS_NAMES[WX];
                break;
            case JD://获取对应的名字
                jarName = "jdpay";
                className = PAY_CLASS_NAMES[JD];
                break;
            case YINLIAN://获取对应的名字
                jarName = "yinLianPay";
                className = PAY_CLASS_NAMES[YINLIAN];
                config = null;
                break;
            default:
                break;
        }
        Log.d(TAG, "getPayByType: " + jarName + ", " + className);
        // className starts empty and only the four known types fill it, so this check stops OPPO
        // and unknown types.
        if (className == null || "null".equals(className) || "".equals(className)) {
            return null;
        }
        if (!TextUtils.isEmpty(jarName)) {
            // Jar loading goes through reflection:
            // InitialData.getInstance(context).loadDynamicJar(jar, class, config). If InitialData
            // or its instance is not found, loading is skipped and the class is looked up among
            // classes already loaded.
            Class<?> aClass = ClassLoaderHolder.findClass("com.galtenor.kxqp.ui.InitialData");
            if (aClass != null) {
                Object instance = ClassLoaderHolder.invokeStatic(Context.class, context, "getInstance", aClass);
                if (instance != null) {
                    //京东支付需要 okhttp，未加载时先动态加载
                    if (type == JD && ClassLoaderHolder.findClass("okhttp3.OkHttpClient") == null) {
                        Class[] pt = new Class[]{String.class, String.class, Confuseable.class};
                        // config is null here, since only ALI creates one.
                        Object[] pp = new Object[]{"okhttp3", "okhttp3.OkHttpClient", config};
                        ClassLoaderHolder.invoke(pt,pp,"loadDynamicJar",instance);
                        //是否好了
                        if (ClassLoaderHolder.findClass("okhttp3.OkHttpClient") == null) {
                            return null;
                        }
                    }
                    Class[] pt = new Class[]{String.class, String.class, Confuseable.class};
                    Object[] pp = new Object[]{jarName, className, config};
                    ClassLoaderHolder.invoke(pt, pp, "loadDynamicJar", instance);
                }
            }
        }
        Class<?> aClass = ClassLoaderHolder.findClass(className);
        Log.d(TAG, "getPayByType: aClass = " + aClass);
        if (aClass == null) {
            return null;
        }
        // The cast assumes getInstance returns a BasePay; a null result passes through as null.
        Object invoke = ClassLoaderHolder.invokeStatic(Context.class, context, "getInstance", aClass);
        BasePay basePay = (BasePay) invoke;
        Log.d(TAG, "getPayByType: pay = " + basePay);
        return basePay;
    }


}
