/*
 * Preloads a hard-coded set of user-guide images once and uses a SharedPreferences flag to skip
 * later calls. preloadUserGuideAll joins three URL lists (guide pages, content pages and large
 * images) and hands them to ImagePreloader asynchronously; the flag is written only when the
 * preloader reports completion.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserGuideImagePreloader {

    //用户指导页引导页图片url
    private static List<String> getGuideImageUrls(Context context) {
        // Four guide-page URLs, returned in a new list on each call.
        List<String> list = new ArrayList<>();
        list.add("https://assets.example/app_img/41/1601364150411706.png");
        list.add("https://assets.example/app_img/44/1601364607951496.png");
        list.add("https://assets.example/app_img/43/1601364210291257.png");
        list.add("https://assets.example/app_img/42/1601364177354651.png");

        return list;
    }

    //引导-内容页预加载图片
    private static List<String> getCoreImageUrls(Context context) {
        // Thirteen content-page URLs, in a new list on each call.
        List<String> list = new ArrayList<>();
            list.add("https://assets.example/app_img/62/1602300608913268.png");
            list.add("https://assets.example/app_img/59/1602299288157654.png");
            list.add("https://assets.example/app_img/61/1602300596478719.png");
            list.add("https://assets.example/app_img/60/1602300580737899.png");

            list.add("https://assets.example/app_img/49/1601364783488381.png");
            list.add("https://assets.example/app_img/50/1601364826393801.png");

            list.add("https://assets.example/app_img/47/1601364732702408.png");
            list.add("https://assets.example/app_img/45/1601364645760751.png");
            list.add("https://assets.example/app_img/48/1601364753375821.png");

        list.add("https://assets.example/app_img/63/1602491080124525.png");
        list.add("https://assets.example/app_img/64/1602491090727472.png");
        list.add("https://assets.example/app_img/65/1602491102391394.png");
        list.add("https://assets.example/app_img/66/1602491111706482.png");

        return list;
    }

    //大尺寸图片
    private static List<String> getBigSizeImageUrls(Context context) {
        // Logs on each call and returns two large-image URLs.
        Log.d("GuideDebug", "preloadUserGuideContentBigSizePicture: ");
        List<String> list = new ArrayList<>();
        list.add("https://assets.example/app_img/40/1601364128157986.png");
        list.add("https://assets.example/app_img/70/1606212431303412.png");
        return list;
    }


    /**
     * 执行图片预加载
     * @param context 上下文
     */
    public static void preloadUserGuideAll(final Context context) {
        // Reads is_user_guide_image_preload from the app_info store with a default of false, so
        // the first call always preloads and any call after a finished run returns at once.
        boolean isPreloaded = SpManager.getBoolean(context, "app_info", "is_user_guide_image_preload",false);
        Log.d("UserGuideImagePreloadUtils", "preloadUserGuideAll: isPreloaded = " + isPreloaded);
        if (isPreloaded){
            return;
        }

        // Joined in the order guide, core, big-size: 4 + 13 + 2 = 19 URLs, with no duplicate
        // removal.
        List<String> all = new ArrayList<>();
        all.addAll(getGuideImageUrls(context));
        all.addAll(getCoreImageUrls(context));
        all.addAll(getBigSizeImageUrls(context));

        // The flag is set only inside onFinished, so if the process dies or the preloader never
        // reports finishing, the next call starts the whole preload again.
        ImagePreloader.PreloadCallback preloadCallback = new ImagePreloader.PreloadCallback() {
            @Override
            public void onFinished() {
                Log.d("UserGuideImagePreloadUtils", "onPreloadFinished: ");
                SpManager.putBoolean2(context,"app_info", "is_user_guide_image_preload",true);
            }
        };
        // setAsync(true) lets this method return without waiting for the downloads.
        ImagePreloader.preload(context,all, new ImagePreloader.Options.Builder()
                .setAsync(true)
                .setCallback(preloadCallback).build());

    }
}
