package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mibelor.maid.main.AppInfo;

import java.io.File;

public class GlideUtil {

    public interface ImageLoadListener {
        void onImageLoaded(String imageUri, View view, Bitmap loadedImage);
    }

    public static void setImageDrawable(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void setImageDrawable(Context context, final String url, int placeholder, final ImageView imageView,
                                        final ImageLoadListener listener) {
        Glide.with(context).asBitmap().load(url).placeholder(placeholder).error(placeholder)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onImageLoaded(url, imageView, resource);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    public static void setUseAppIcon(Context context, AppInfo appInfo, ImageView imageView) {
        Glide.with(context).load(new File(appInfo.getAppIconPath())).into(imageView);
    }

    public static void setUseAppIcon(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
