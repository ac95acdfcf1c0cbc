package com.mibelor.maid.main;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImagePreloader {

    public interface PreloadCallback {
        void onFinished();
    }

    public static class Options {
        private final boolean async;
        private final PreloadCallback callback;

        private Options(Builder builder) {
            this.async = builder.async;
            this.callback = builder.callback;
        }

        public static class Builder {
            private boolean async;
            private PreloadCallback callback;

            public Builder setAsync(boolean async) {
                this.async = async;
                return this;
            }

            public Builder setCallback(PreloadCallback callback) {
                this.callback = callback;
                return this;
            }

            public Options build() {
                return new Options(this);
            }
        }
    }

    public static void preload(Context context, List<String> urls, final Options options) {
        final Context appContext = context.getApplicationContext();
        final List<String> list = new ArrayList<>(urls);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                for (String url : list) {
                    Glide.with(appContext).load(url).preload();
                }
                if (options.callback != null) {
                    options.callback.onFinished();
                }
            }
        };
        if (options.async) {
            ThreadUtil.runInBackground(task);
        } else {
            task.run();
        }
    }
}
