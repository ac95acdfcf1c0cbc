package com.galtenor.kxqp.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {

    private static ImageLoader loader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }

    private static DisplayImageOptions options(int loadingRes, int emptyRes, int failRes, boolean cacheInMemory) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(emptyRes)
                .showImageOnFail(failRes)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(true)
                .build();
    }

    public static void displayImage(Context context, String url, ImageView imageView, ImageLoadingListener listener,
                                    int loadingRes, int emptyRes, int failRes) {
        loader(context).displayImage(url, new ImageViewAware(imageView), options(loadingRes, emptyRes, failRes, true), listener);
    }

    public static void displayImageBg(Context context, String url, ImageAware imageAware, ImageLoadingListener listener,
                                      int loadingRes, int emptyRes, int failRes, boolean cacheInMemory) {
        loader(context).displayImage(url, imageAware, options(loadingRes, emptyRes, failRes, cacheInMemory), listener);
    }
}
