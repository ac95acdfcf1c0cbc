/*
 * Acts as a content provider that hands each request to an instance of the class named by
 * CLASSNAME. That instance is built by reflection through the context's class loader and kept in
 * delegate. Because the platform's attachInfo runs onCreate, the delegate is normally built and
 * sent onCreate first; attachInfo then stores the ProviderInfo in a static field and forwards it.
 * query, getType, insert, delete, update and openFile forward by method name and parameter types
 * when a delegate exists, and otherwise return null or 0. openFile alone also creates a missing
 * delegate and attaches it with the stored ProviderInfo before use.
 */
package com.galtenor.kxqp.avds.jrttnew;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.avds.SkyReflectionUtil;

import java.io.FileNotFoundException;

public class JrttNewFileProvider extends FileProvider {
    private static final String TAG = "JrttNewFileProvider";
    private static final String CLASSNAME = "com.bytedance.sdk.openadsdk.TTFileProvider";
    /**
     * Set only by ensureDelegate and never cleared; it stays null if init skipped creation or the
     * reflective constructor call gave null, which sends every call below down its null or 0 path.
     */
    private Object delegate;

    /**
     * Static, so it holds the info from the most recent attachInfo of any instance; openFile
     * relies on it to attach a delegate that it creates late.
     */
    private static ProviderInfo providerInfo;

    public JrttNewFileProvider() {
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
            // The Class array must match the delegate's query parameters exactly, since the method
            // is looked up by name together with these types.
            return (Cursor) SkyReflectionUtil.invokeMethod(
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
            return (String) SkyReflectionUtil.invokeMethod(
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
        // Stored before forwarding so that a delegate created later in openFile can be attached
        // with the same info.
        providerInfo = info;
        if (info != null) {
            if (info.exported) {
                Log.e(TAG, "Provider must not be exported");
            }
            if (!info.grantUriPermissions) {
                Log.e(TAG, "Provider must grant uri permissions");
            }
        }
        // ContentProvider.attachInfo runs onCreate, so the delegate normally exists here already
        // and receives onCreate before attachInfo; if init created none, nothing is forwarded.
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
            return (Uri) SkyReflectionUtil.invokeMethod(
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
            return (Integer) SkyReflectionUtil.invokeMethod(
                    CLASSNAME,
                    delegate,
                    getContext().getClassLoader(),
                    "delete",
                    new Class[]{Uri.class, String.class, String[].class},
                    uri, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update: ");
        if (delegate != null) {
            return (Integer) SkyReflectionUtil.invokeMethod(
                    CLASSNAME,
                    delegate,
                    getContext().getClassLoader(),
                    "update",
                    new Class[]{Uri.class, ContentValues.class, String.class, String[].class},
                    uri, values, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.d(TAG, "openFile: ");
        // Creates the delegate lazily if onCreate did not. A delegate made here is passed
        // attachInfo before use.
        boolean created = delegate == null;
        ensureDelegate();
        if (created && delegate != null) {
            SkyReflectionUtil.invokeAllMethod(
                    CLASSNAME,
                    delegate,
                    getContext().getClassLoader(),
                    "attachInfo",
                    new Class[]{Context.class, ProviderInfo.class},
                    getContext(), providerInfo);
        }
        if (delegate != null) {
            return (ParcelFileDescriptor) SkyReflectionUtil.invokeMethod(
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

    /**
     * With no class loader this returns true without building a delegate, so the provider reports
     * a successful start while each forwarded call falls back to null or 0.
     */
    private boolean init() {
        Log.d(TAG, "init: ");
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
        // Any exception from creating the delegate or from its onCreate is logged and swallowed,
        // and the method then reports true; only a delegate whose onCreate returns false makes
        // start-up report false.
        try {
            ensureDelegate();
            if (delegate != null) {
                boolean onCreate = (boolean) SkyReflectionUtil.invokeMethod(
                        CLASSNAME,
                        delegate,
                        getContext().getClassLoader(),
                        "onCreate",
                        new Class[]{});
                Log.d(TAG, "invokeOnCreate: onCreate=" + onCreate);
                return onCreate;
            }
        } catch (Exception e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
        return true;
    }

    /**
     * Builds at most one delegate per instance through the no-argument constructor; the log line
     * runs even when creation yields null.
     */
    private void ensureDelegate() {
        if (delegate == null) {
            delegate = SkyReflectionUtil.getNewInstance(
                    CLASSNAME,
                    getContext().getClassLoader(),
                    new Class[]{});
        }
        Log.d(TAG, "getInstance: " + delegate);
    }
}
