/*
 * Forwards content provider calls to an instance of the class named by CLASSNAME, built by
 * reflection with the context's class loader and kept in delegate. onCreate creates the delegate
 * and forwards onCreate. attachInfo stores the ProviderInfo in a static field, which
 * getProviderInfo exposes, and then forwards that info. query, getType, insert, delete, update,
 * openFile and call forward by method name and parameter types, with null results of delete,
 * update and onCreate mapped to 0 or false. Without a delegate the methods return null or 0, call
 * defers to the base class, and openFile first tries to create and attach one.
 */
package com.galtenor.kxqp.ks;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.avds.SkyReflectionUtil;

import java.io.FileNotFoundException;

public class AdSdkFileProvider extends FileProvider {
    private static final String TAG = "AdSdkFileProvider";
    private static final String CLASSNAME = "com.kwad.sdk.api.proxy.app.AdSdkFileProvider";
    /**
     * Created only in ensureDelegate and never reset; while it is null, every forwarding method
     * takes its fallback branch.
     */
    private Object delegate;

    /**
     * Static and overwritten on each attachInfo, so openFile and getProviderInfo see the info from
     * the latest attach of any instance, or null before the first.
     */
    private static ProviderInfo providerInfo;

    public AdSdkFileProvider() {
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate: ");
        return init();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query: ");
        if (delegate != null) {
            // Parameter types must match the delegate's query signature exactly for the by-name
            // lookup to resolve.
            return (Cursor) SkyReflectionUtil.invokeAllMethod(
                    CLASSNAME,
                    delegate,
                    getContext().getClassLoader(),
                    "query",
                    new Class[]{Uri.class, String[].class, String.class, String[].class, String.class},
                    uri, projection, selection, selectionArgs, sortOrder);
        } else {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType: ");
        if (delegate != null) {
            return (String) SkyReflectionUtil.invokeAllMethod(
                    CLASSNAME,
                    delegate,
                    getContext().getClassLoader(),
                    "getType",
                    new Class[]{Uri.class},
                    uri);
        } else {
            return null;
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        Log.d(TAG, "attachInfo: ");
        super.attachInfo(context, info);
        // Saved before forwarding so that the late attach in openFile can reuse it.
        providerInfo = info;
        if (info != null) {
            if (info.exported) {
                Log.e(TAG, "Provider must not be exported");
            }
            if (!info.grantUriPermissions) {
                Log.e(TAG, "Provider must grant uri permissions");
            }
        }
        // ContentProvider.attachInfo runs onCreate first, so the delegate built in init normally
        // exists here and gets onCreate before attachInfo.
        if (delegate != null) {
            SkyReflectionUtil.invokeAllMethod(
                    CLASSNAME,
                    delegate,
                    getContext().getClassLoader(),
                    "attachInfo",
                    new Class[]{Context.class, ProviderInfo.class},
                    context, info);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert: ");
        if (delegate != null) {
            return (Uri) SkyReflectionUtil.invokeAllMethod(
                    CLASSNAME,
                    delegate,
                    getContext().getClassLoader(),
                    "insert",
                    new Class[]{Uri.class, ContentValues.class},
                    uri, values);
        }
        // Without a delegate, insert returns null.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete: ");
        if (delegate != null) {
            Object ret = SkyReflectionUtil.invokeAllMethod(
                    CLASSNAME,
                    delegate,
                    getContext().getClassLoader(),
                    "delete",
                    new Class[]{Uri.class, String.class, String[].class},
                    uri, selection, selectionArgs);
            // A null result becomes 0 instead of failing on unboxing; for example, ret null gives
            // 0 and ret 3 gives 3 rows.
            return ret == null ? 0 : (int) ret;
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update: ");
        if (delegate != null) {
            Object ret = SkyReflectionUtil.invokeAllMethod(
                    CLASSNAME,
                    delegate,
                    getContext().getClassLoader(),
                    "update",
                    new Class[]{Uri.class, ContentValues.class, String.class, String[].class},
                    uri, values, selection, selectionArgs);
            return ret == null ? 0 : (int) ret;
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.d(TAG, "openFile: " + getProviderInfo());
        // Only when no delegate exists yet: creation is tried again and a new delegate is attached
        // through this class's whole attachInfo, including the super call, the checks and storing
        // the info again; if no info was ever stored, null is passed on.
        if (delegate == null) {
            ensureDelegate();
            if (delegate != null) {
                attachInfo(getContext(), getProviderInfo());
            }
        }
        if (delegate != null) {
            return (ParcelFileDescriptor) SkyReflectionUtil.invokeAllMethod(
                    CLASSNAME,
                    delegate,
                    getContext().getClassLoader(),
                    "openFile",
                    new Class[]{Uri.class, String.class},
                    uri, mode);
        } else {
            return null;
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // call never creates a delegate itself; without one the request goes to the base class.
        if (delegate != null) {
            return (Bundle) SkyReflectionUtil.invokeAllMethod(
                    CLASSNAME,
                    delegate,
                    getContext().getClassLoader(),
                    "call",
                    new Class[]{String.class, String.class, Bundle.class},
                    method, arg, extras);
        }
        return super.call(method, arg, extras);
    }

    public static ProviderInfo getProviderInfo() {
        // Returns the info from the last attachInfo of any instance, or null if none has run.
        Log.d(TAG, "getProviderInfo: ");
        return providerInfo;
    }

    private boolean init() {
        Log.d(TAG, "init: ");
        // Without a class loader, start-up reports true but no delegate is built, leaving every
        // forwarded call on its fallback.
        if (getContext().getClassLoader() == null) {
            Log.d(TAG, "init: classloader is null " + getContext().getClassLoader());
            return true;
        }
        return invokeOnCreate();
    }

    /**
     * Forwards onCreate to the wrapped provider through reflection.
     */
    private boolean invokeOnCreate() {
        try {
            ensureDelegate();
            if (delegate != null) {
                Object ret = SkyReflectionUtil.invokeAllMethod(
                        CLASSNAME,
                        delegate,
                        getContext().getClassLoader(),
                        "onCreate",
                        new Class[]{});
                // A null result counts as false, so start-up reports failure; an exception is
                // caught below and ends in true instead.
                boolean onCreate = ret != null && (boolean) ret;
                Log.d(TAG, "invokeOnCreate: onCreate=" + onCreate);
                return onCreate;
            }
        } catch (Exception e) {
            // Failures in creating the delegate or in its onCreate are logged rather than
            // rethrown, so the provider still starts.
            Log.i(TAG, Log.getStackTraceString(e));
        }
        return true;
    }

    private void ensureDelegate() {
        // At most one delegate per instance, made through the no-argument constructor; the log
        // line also runs when creation yields null.
        if (delegate == null) {
            delegate = SkyReflectionUtil.getNewInstance(
                    CLASSNAME,
                    getContext().getClassLoader(),
                    new Class[]{});
        }
        Log.d(TAG, "getInstance: " + delegate);
    }
}
