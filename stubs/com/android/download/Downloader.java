// Stand-in for com.android.download.Downloader (private download library): its callback type, called members only.
package com.android.download;

public final class Downloader {

    public interface Callback {
        void onStart();

        void onProgress(int progress);

        void onSuccess(String path);

        void onFailed(String message);
    }

    private Downloader() {
    }
}
