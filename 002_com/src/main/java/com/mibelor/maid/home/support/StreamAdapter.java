/*
 * Feeds a list widget with rows for a stream of news and ad items held in a StreamInfoBean list.
 * getView picks a row builder from the ad flag and the image count. Each builder inflates a named
 * layout and fills it through ResourceUtil id lookups and ImageLoaderUtil. News rows also get a
 * relative publish time from setRelativeTime. When a StreamAd is supplied, each built row reports
 * its clicks to it, and news rows with a detail URL also open InformActivity.
 */
package com.mibelor.maid.home.support;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.home.DensityUtil;
import com.mibelor.maid.main.InformActivity;
import com.mibelor.maid.main.LayoutInflateUtil;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.util.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Keeps the caller's list reference, not a copy. getCount and getView read it on every call, so
 * the list shows changes once the host refreshes the adapter.
 */
public class StreamAdapter extends BaseAdapter {
    private Context context;
    private List<StreamInfoBean> items;
    private StreamAd streamAd;

    public StreamAdapter(Context context, List<StreamInfoBean> items, StreamAd streamAd) {
        this.context = context;
        this.items = items;
        this.streamAd = streamAd;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id changes whenever items are inserted or
        // removed before that row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item and its URL are final so the click listener created below can capture them.
        final StreamInfoBean item = items.get(position);
        final String detailUrl = item.getDetailUrl();
        // Rows are always built and filled for this item; a passed-in convertView is not reused,
        // since it may show another item and another row layout.
        convertView = null;
        if (convertView == null) {
            if (item.isAd()) {
                String title = item.getTitle();
                List<String> images = item.getImages();
                String adLogoUrl = item.getAdLogoUrl();
                String platLogoUrl = item.getPlatLogoUrl();
                // The row type depends on the exact image count. One image gives the right-image
                // layout and three give the three-image layout; null or any other count (0, 2,
                // 4...) falls through to the bare layout.
                if (images != null && images.size() == 1) {
                    convertView = createSingleImageAdView(title,
                            images.get(0), adLogoUrl, platLogoUrl);
                } else if (images != null && images.size() == 3) {
                    convertView = createThreeImageAdView(title,
                            images, adLogoUrl, platLogoUrl);
                } else {
                    // This fallback inflates the layout and fills nothing in, so the row shows
                    // only what the layout itself defines.
                    convertView = LayoutInflateUtil.inflateLayout(context, "jrtt_stream_right_image");
                }
            } else {
                String title = item.getTitle();
                String source = item.getSource();
                List<String> images = item.getImages();
                int commentNum = item.getCommentNum();
                String publishTime = item.getPublishTime();
                if (images != null && images.size() == 1) {
                    // The comment count is widened to long to match createSingleImageView's
                    // parameter, while the three-image builder takes it as an int.
                    convertView = createSingleImageView(images,
                            title, source, (long) commentNum, publishTime);
                } else if (images != null && images.size() == 3) {
                    convertView = createThreeImageView(images,
                            title, source, commentNum, publishTime);
                } else {
                    convertView = LayoutInflateUtil.inflateLayout(context, "jrtt_stream_three_image");
                }
            }
        }
        // Without a StreamAd no listener is set, so in that case news rows never open their detail
        // page either.
        if (convertView != null && streamAd != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("sz", "onClick  position>>>" + position + ",detailUrl>>>" + detailUrl);
                    // The StreamAd hears every click, ad or not, before any detail page is opened.
                    streamAd.clickView(v, position);
                    // Only news items with a non-empty URL open InformActivity, and the URL
                    // travels as the "detail_url" extra.
                    if (!item.isAd() && !TextUtils.isEmpty(detailUrl)) {
                        Log.v("sz", "startActivity  CpuAdDetailActivity");
                        Intent intent = new Intent(context, InformActivity.class);
                        intent.putExtra("detail_url", detailUrl);
                        StreamAdapter.this.context.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Builds an ad row on the right-image layout: it hides the source and comment bar, shows the
     * ad bar and resizes the logo to a 12dp square, then loads the title, picture and platform
     * logo. An empty string leaves that part of the layout at its default.
     */
    private View createSingleImageAdView(String title, String imageUrl,
                                         String adLogoUrl, String platLogoUrl) {
        View view = LayoutInflateUtil.inflateLayout(context, "jrtt_stream_right_image");
        TextView textTitle = (TextView) view.findViewById(
                ResourceUtil.getId(context, "tv_title"));
        ImageView imageRight = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "iv_right"));
        View bottomText = view.findViewById(
                ResourceUtil.getId(context, "rl_bottom_text"));
        bottomText.setVisibility(View.GONE);
        View bottomAd = view.findViewById(
                ResourceUtil.getId(context, "ad_but"));
        bottomAd.setVisibility(View.VISIBLE);
        ImageView adLogo = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "iv_gdt_logo"));
        adLogo.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) adLogo.getLayoutParams();
        // dip2px converts the 12dp size into pixels for the current context before it is applied
        // to both width and height.
        layoutParams.width = DensityUtil.dip2px(context, 12.0F);
        layoutParams.height = DensityUtil.dip2px(context, 12.0F);
        adLogo.setLayoutParams(layoutParams);
        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoaderUtil.displayImage(context, imageUrl,
                    imageRight, null, 0, 0, 0);
        }
        // The platform logo is loaded into the same logo view that was just resized.
        if (!TextUtils.isEmpty(platLogoUrl)) {
            ImageLoaderUtil.displayImage(context, platLogoUrl,
                    adLogo, null, 0, 0, 0);
        }
        return view;
    }

    /**
     * Builds a three-image ad row: it swaps the text bar for the ad bar, then fills in the title,
     * up to three pictures and the platform logo. Each picture index is bounds-checked, so a
     * shorter list leaves the remaining image views unfilled.
     */
    private View createThreeImageAdView(String title, List<String> images,
                                        String adLogoUrl, String platLogoUrl) {
        View view = LayoutInflateUtil.inflateLayout(context, "jrtt_stream_three_image");
        TextView textTitle = (TextView) view.findViewById(
                ResourceUtil.getId(context, "tv_title"));
        View bottomText = view.findViewById(
                ResourceUtil.getId(context, "rl_text"));
        bottomText.setVisibility(View.GONE);
        View bottomAd = view.findViewById(
                ResourceUtil.getId(context, "rl_ad"));
        bottomAd.setVisibility(View.VISIBLE);
        ImageView imageViews1 = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "iv_1"));
        ImageView imageViews2 = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "iv_2"));
        ImageView imageViews3 = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "iv_3"));
        ImageView adLogo = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "iv_plat_ad"));

        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        }
        if (images.size() > 0 && !TextUtils.isEmpty(images.get(0))) {
            ImageLoaderUtil.displayImage(context, images.get(0),
                    imageViews1, null, 0, 0, 0);
        }
        if (images.size() > 1 && !TextUtils.isEmpty(images.get(1))) {
            ImageLoaderUtil.displayImage(context, images.get(1),
                    imageViews2, null, 0, 0, 0);
        }
        if (images.size() > 2 && !TextUtils.isEmpty(images.get(2))) {
            ImageLoaderUtil.displayImage(context, images.get(2),
                    imageViews3, null, 0, 0, 0);
        }
        if (!TextUtils.isEmpty(platLogoUrl)) {
            ImageLoaderUtil.displayImage(context, platLogoUrl,
                    adLogo, null, 0, 0, 0);
        }
        return view;
    }

    /**
     * Builds a three-image news row with title, source, comment count and relative time. Indexes 0
     * to 2 are read without size checks, so the caller must pass at least three images; getView
     * only calls it with exactly three.
     */
    private View createThreeImageView(List<String> images, String title,
                                      String source, int commentNum, String publishTime) {
        View view = LayoutInflateUtil.inflateLayout(context, "jrtt_stream_three_image");
        TextView textTitle = (TextView) view.findViewById(
                ResourceUtil.getId(context, "tv_title"));
        TextView textSouce = (TextView) view.findViewById(
                ResourceUtil.getId(context, "tv_source"));
        TextView textComment = (TextView) view.findViewById(
                ResourceUtil.getId(context, "tv_comment"));
        TextView textTime = (TextView) view.findViewById(
                ResourceUtil.getId(context, "tv_time"));
        ImageView imageViews1 = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "iv_1"));
        ImageView imageViews2 = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "iv_2"));
        ImageView imageViews3 = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "iv_3"));
        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        }
        if (!TextUtils.isEmpty(source)) {
            textSouce.setText(source);
        }
        // The count is always written, so zero comments still replace the layout's default text.
        textComment.setText(commentNum + "评论");
        setRelativeTime(textTime, publishTime);
        if (!TextUtils.isEmpty(images.get(0))) {
            ImageLoaderUtil.displayImage(context, images.get(0),
                    imageViews1, null, 0, 0, 0);
        }
        if (!TextUtils.isEmpty(images.get(1))) {
            ImageLoaderUtil.displayImage(context, images.get(1),
                    imageViews2, null, 0, 0, 0);
        }
        if (!TextUtils.isEmpty(images.get(2))) {
            ImageLoaderUtil.displayImage(context, images.get(2),
                    imageViews3, null, 0, 0, 0);
        }
        return view;
    }

    /**
     * Builds a single-image news row and reads only images.get(0). getView calls it only when the
     * list holds exactly one entry.
     */
    private View createSingleImageView(List<String> images, String title,
                                       String source, long commentNum, String publishTime) {
        View view = LayoutInflateUtil.inflateLayout(context, "jrtt_stream_right_image");
        TextView textTitle = (TextView) view.findViewById(
                ResourceUtil.getId(context, "tv_title"));
        TextView textSource = (TextView) view.findViewById(
                ResourceUtil.getId(context, "tv_source"));
        TextView textComment = (TextView) view.findViewById(
                ResourceUtil.getId(context, "tv_comment"));
        TextView textTime = (TextView) view.findViewById(
                ResourceUtil.getId(context, "tv_time"));
        ImageView imageViews = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "iv_right"));
        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        }
        if (!TextUtils.isEmpty(source)) {
            textSource.setText(source);
        }
        textComment.setText(commentNum + "评论");
        setRelativeTime(textTime, publishTime);
        if (!TextUtils.isEmpty(images.get(0))) {
            ImageLoaderUtil.displayImage(context, images.get(0),
                    imageViews, null, 0, 0, 0);
        }
        return view;
    }

    /**
     * Writes how long ago the time was, using the largest non-zero unit among days, hours, minutes
     * and seconds. Example: a time 90 minutes back gives diff 5,400,000 ms, so day is 0 and hour
     * is 1, and the text becomes 1 followed by the hours suffix. When less than one second has
     * passed, nothing is written.
     */
    private void setRelativeTime(TextView textView, String time) {
        // An empty or null time leaves the view's text untouched.
        if (TextUtils.isEmpty(time)) {
            return;
        }
        // Parsing uses the default time zone and locale, and each call builds its own formatter,
        // so no SimpleDateFormat instance is shared between calls.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatter.parse(time);
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - date.getTime();
            // Each unit truncates the same difference to a whole number, so 119 seconds reads as 1
            // minute.
            long second = diff / 1000;
            long minute = diff / (60 * 1000);
            long hour = diff / (60 * 60 * 1000);
            long day = diff / (24 * 60 * 60 * 1000);
            if (day != 0) {
                textView.setText(day + "天前");
            } else if (hour != 0) {
                textView.setText(hour + "小时前");
            } else if (minute != 0) {
                textView.setText(minute + "分钟前");
            } else if (second != 0) {
                textView.setText(second + "秒前");
            }
        } catch (Exception e) {
            // A string that does not match the pattern is only logged, and the view keeps its
            // previous text.
            e.printStackTrace();
        }
    }
}
