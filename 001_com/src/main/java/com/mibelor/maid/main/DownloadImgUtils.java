/*
 * Fetches remote images in two ways. downloadImage saves a URL's content to a local icon file
 * named by the URL's last path segment and reports the path through ImageCallback on the caller's
 * Handler. loadBitmap decodes a URL straight into a Bitmap downsampled to an ImageView's size.
 * Downloads run on ThreadUtil's background executor and retry up to five times via downloadFile,
 * and getImagePath with getFileName fixes the file used for both the existence check and the
 * write.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.galtenor.kxqp.ui.InitialData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {

    /**
     * If the target file already exists, onSuccess fires at once with its path, but the download
     * still runs, so the callback can be invoked a second time after the fresh copy is written.
     * When handler is null the background result is only logged, never reported.
     */
    public static void downloadImage(final Context context, String urlStr, final Handler handler, final ImageCallback callback) {
        Log.d("DownloadImgUtils", "downloadImgByUrl: urlStr " + urlStr);
        final String imgPath = getImagePath(context, urlStr);
        Log.d("DownloadImgUtils", "downloadImgByUrl: imgPath = " + imgPath);
        if (TextUtils.isEmpty(imgPath)) {
            callback.onFailed();
            return;
        }
        File icoFileDir = new File(imgPath);
        if (icoFileDir.exists()) {
            callback.onSuccess(imgPath);
        }
        final String url = urlStr;
        ThreadUtil.executeInBackground(new Runnable() {
            @Override
            public void run() {
                boolean result = downloadFile(url, new File(imgPath));
                Log.d("DownloadImgUtils", "run: result = " + result);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                callback.onSuccess(imgPath);
                            } else {
                                callback.onFailed();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Makes up to five attempts, each with 15-second connect and read timeouts, copying the
     * response in 512-byte chunks. It returns true on the first attempt that reaches end of
     * stream; an exception is printed and the next attempt starts, and the streams are closed in
     * finally on every pass.
     */
    public static boolean downloadFile(String urlStr, File mFile) {
        InputStream in = null;
        FileOutputStream output = null;
        for (int i = 0; i < 5; i++) {
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                in = conn.getInputStream();
                // Opening the output truncates any earlier partial file, so each attempt rewrites
                // the file from the start.
                output = new FileOutputStream(mFile);
                byte[] buffer = new byte[512];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                output.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {

                }
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {

                }
            }
        }
        // in and output are not cleared between attempts, so after five failures the file is
        // deleted whenever any attempt got far enough to open it, even if that attempt was not the
        // last.
        if (output != null) {
            mFile.delete();
        }
        return false;
    }

    /**
     * 加载图片
     */
    public static Bitmap loadBitmap(String urlStr, ImageView imageView) {
        // Returns null for a null view or on any exception; the response is read once over the
        // network and buffered so it can serve two decodes.
        if (imageView == null) {
            return null;
        }
        InputStream in = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(conn.getInputStream());
            // Marking with Integer.MAX_VALUE lets the buffer keep every byte read during the
            // bounds pass, so reset can rewind to the start for the real decode without opening a
            // second connection.
            in.mark(Integer.MAX_VALUE);

            /**
             * 如何通过BitmapFactory.Options加载适宜宽高的图片,减少内存占用
             */
            // 获得图片的宽高，并不把图片加载到内存中
            BitmapFactory.Options options = new BitmapFactory.Options();
            //inJustDecodeBounds方法设置为true，解析器就只返回可用于计算图片大小的数据而不返回图片本身
            //Options.outWidth和Options.outHeight只有在inJustDecodeBounds参数为true的时候才会被自动设定。
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);

            ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(imageView);
            // inSampleSize comes from ImageSizeUtil using the decoded bounds and the view's size,
            // so the second decode yields a Bitmap shrunk toward that view instead of full
            // resolution.
            options.inSampleSize = ImageSizeUtil.calculateInSampleSize(options, size.width, size.height);

            // 使用获得到的inSampleSize值再次解析图片
            options.inJustDecodeBounds = false;
            in.reset();
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);

            conn.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        return null;
    }


    /**
     * onSuccess receives the local file path, not the URL.
     */
    public interface ImageCallback {
        void onSuccess(String path);

        void onFailed();
    }

    public static String getFileName(String url) {
        String file = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(file)) {
            return url;
        }
        return file;
    }

    /**
     * The existence check and the download target both use this path, so one URL always maps to
     * one file, and two URLs ending in the same file name share a file.
     */
    public static String getImagePath(Context context, String url) {
        return InitialData.getRootDir(context) + "game_res/3rd/icon/" + getFileName(url);
    }

}
