package com.mibelor.maid.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapLoader {
    private static final String TAG = "BitmapLoader";
    private static final int REQUEST_PICK = 0x51;
    private static final BitmapLoader INSTANCE = new BitmapLoader();
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static ImagePickerCallback pendingPathCallback;
    private static PickCallback pendingBitmapCallback;
    private static boolean pendingCache;

    public interface ImagePickerCallback {
        void imageLoadComplete(String path);

        void imageLoadFailed(String path);
    }

    public interface PickCallback {
        void onPicked(Bitmap bitmap);

        void onFailed(String msg);
    }

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    public void pickImage(Activity activity, ImagePickerCallback callback, boolean crop, boolean cache) {
        pendingPathCallback = callback;
        pendingBitmapCallback = null;
        pendingCache = cache;
        activity.startActivity(new Intent(activity, PickActivity.class));
    }

    public void pickImage(Activity activity, PickCallback callback) {
        pendingBitmapCallback = callback;
        pendingPathCallback = null;
        pendingCache = false;
        activity.startActivity(new Intent(activity, PickActivity.class));
    }

    public void saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.w(TAG, "saveBitmap " + name + ": " + e);
        }
    }

    public static String getIconDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "icon" + File.separator;
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        if (!new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(String path, int width, int height) {
        return decodeFile(path, width, height);
    }

    public static Bitmap loadBitmap(String path, int width, int height) {
        return decodeFile(path, width, height);
    }

    public static Bitmap getCachedBitmap(String path) {
        return CACHE.get(path);
    }

    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
        if (background == null) {
            return foreground;
        }
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(foreground, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int x, int y) {
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static class PickActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Uri uri = data == null ? null : data.getData();
            String path = uri == null ? null : copyToCache(uri);
            ImagePickerCallback pathCallback = pendingPathCallback;
            PickCallback bitmapCallback = pendingBitmapCallback;
            pendingPathCallback = null;
            pendingBitmapCallback = null;
            if (pathCallback != null) {
                if (path != null) {
                    if (pendingCache) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap != null) {
                            CACHE.put(path, bitmap);
                        }
                    }
                    pathCallback.imageLoadComplete(path);
                } else {
                    pathCallback.imageLoadFailed(null);
                }
            }
            if (bitmapCallback != null) {
                Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    bitmapCallback.onPicked(bitmap);
                } else {
                    bitmapCallback.onFailed("no image picked");
                }
            }
            finish();
        }

        private String copyToCache(Uri uri) {
            File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis());
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return file.getAbsolutePath();
            } catch (Exception e) {
                Log.w(TAG, "copyToCache " + uri + ": " + e);
                return null;
            }
        }
    }
}
