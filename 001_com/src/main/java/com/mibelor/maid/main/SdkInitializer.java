/*
 * Makes sure two optional SDK factory classes can be loaded, loading a dynamic jar through
 * InitialData when a class is not yet reachable through ClassLoaderHolder. Both entry points
 * switch to the application context and seed the shared class loader on first use. initSdk works
 * on a ThreadUtil worker and, after loading, creates factory type 17 and initialises it;
 * initCbxSdk runs on the caller's thread and only loads its jar.
 */
package com.mibelor.maid.main;

import android.content.Context;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.ui.InitialData;

public class SdkInitializer {
    private static final String TAG = "MySdk";
    public static SdkInitializer instance;

    /**
     * Created lazily on the first call.
     */
    public static SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    public void initSdk(Context context) {
        Logger.info(TAG, "initSdk: start");
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }

        // Only the first caller sets the shared loader; later calls keep it.
        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = context.getClassLoader();
        }

        Context finalContext = context;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String sdkClass = "com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory";
                Class<?> aClass = ClassLoaderHolder.loadClass(sdkClass);
                Logger.info(TAG, "initSdk aClass = " + aClass);
                // A class that already loads means the jar was loaded before, so the worker
                // returns without initialising anything.
                if (aClass != null) {
                    return;
                }
                try {
                    InitialData.getInstance(finalContext).loadDynamicJar("gdtnew", sdkClass);
                    aClass = ClassLoaderHolder.loadClass(sdkClass);
                    Logger.info(TAG, "initSdk: aClass = " + aClass);

                    if (aClass != null) {
                        AvdsFactory factory = InitFactory.getFactoryByType(finalContext, 17);
                        Logger.info(TAG, "initSdk: factoryByType = " + factory);
                        if (factory != null) {
                            factory.setAdPlatId(17);
                            factory.initSdk(finalContext);
                        }
                    }
                } catch (Exception e) {
                    // Failures while loading or initialising are printed and not passed to the
                    // caller.
                    e.printStackTrace();
                }
            }
        });


        // Logged as soon as the work is queued, before the background load finishes.
        Logger.info(TAG, "initSdk: end");
    }

    public void initCbxSdk(Context context) {
        Logger.info(TAG, "initCbxSdk: start");
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }

        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = context.getClassLoader();
        }

        String sdkClass = "com.galtenor.kxqp.avds.cbx.CBXFactory";
        Class<?> aClass = ClassLoaderHolder.loadClass(sdkClass);
        Logger.info(TAG, "initCbxSdk aClass = " + aClass + ", " + context);
        // Returns early when the class already loads; otherwise the jar is loaded synchronously.
        if (aClass != null) {
            return;
        }

        try {
            InitialData.getInstance(context).loadDynamicJar("cbx", sdkClass);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.info(TAG, "initCbxSdk: end");
    }
}
