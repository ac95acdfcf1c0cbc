/*
 * Supplies list rows for a feed of news and ad entries held as JrttStreamBean.DataBean items.
 * getView builds a fresh row for each position: entries with a positive ad id go to createAdView,
 * and the rest are routed by their picture and type values to a three-image, right-image or
 * large-image builder. Each builder fills text, relative time and images, then applies
 * page-specific colors. Tapping a row that has a URL opens InformActivity and posts a click log,
 * using an access token read from the jrttStream preferences. Touch coordinates and the last ad
 * build time live in adapter fields that ad click reports read.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.home.support.ResourceUtil;
import com.galtenor.kxqp.stream.bean.JrttStreamBean;
import com.galtenor.kxqp.stream.util.TouTiaoStreamNet;
import com.galtenor.kxqp.stream.util.TouTiaoStreamUtil;
import com.galtenor.kxqp.util.ImageLoaderUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class NewsStreamAdapter extends BaseAdapter {
    private Context context;
    private List<JrttStreamBean.DataBean> dataList;
    /**
     * Only the value 2 changes anything: applyTextColors then recolors the texts and the divider.
     */
    private int pageType;
    /**
     * Coordinates from the most recent down and up events on any ad row; all ad rows share them,
     * and the next ad click report sends them.
     */
    private float downX, downY, upX, upY;
    /**
     * Time in milliseconds at which getView last built an ad row; reportAdClick sends the time
     * elapsed since then as show_time.
     */
    private long viewShowTime;

    public NewsStreamAdapter(Context context, List<JrttStreamBean.DataBean> dataList, int pageType) {
        this.context = context;
        this.dataList = dataList;
        this.pageType = pageType;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    /**
     * Backs both getItem and getView with the entry at the given position.
     */
    public JrttStreamBean.DataBean getBean(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JrttStreamBean.DataBean bean = getBean(position);

        // Values are copied into final locals so the anonymous listeners below can capture them.
        final String title = bean.getTitle();
        final String source = bean.getSource();
        final long commentCount = bean.getComment_count();
        final long publishTime = bean.getPublish_time();
        final String url = bean.getArticle_url();
        final long groupId = bean.getGroup_id();
        final String category = bean.getCategory();
        int type = bean.getType();
        final int imageType = bean.getPicture();
        final long adId = bean.getAd_id();
        final String logExtra = bean.getLog_extra();

        // A new view is built for every position so its contents match the current item. The
        // click and touch listeners are set below for the current position.
        View view = null;
        if (view == null) {
            // A positive ad id takes precedence over picture and type, so ads always use
            // createAdView whatever those values are.
            if (adId > 0) {
                view = createAdView(bean, title);
            } else {
                // picture selects the routing table and the fallback layout, and type then selects
                // the builder. For example, picture 2 with type 3 gives a right-image row, while
                // picture 1 with type 3 gives a three-image row.
                switch (imageType) {
                    case 1:
                        switch (type) {
                            case 1:
                            case 3:
                                view = createThreeImageView(bean, title, source, commentCount, publishTime);
                                break;
                            case 2:
                                view = createRightImageView(bean, title, source, commentCount, publishTime);
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                view = createLargeImageView(bean, title, source, commentCount, publishTime);
                                break;
                            default:
                                // An unknown type inflates the bare layout without filling any
                                // text or images.
                                view = LayoutInflateUtil.inflate(context, "jrtt_stream_large_image");
                                break;
                        }
                        break;
                    case 2:
                        switch (type) {
                            case 1:
                            case 5:
                                view = createThreeImageView(bean, title, source, commentCount, publishTime);
                                break;
                            case 2:
                            case 3:
                            case 6:
                            case 7:
                                view = createRightImageView(bean, title, source, commentCount, publishTime);
                                break;
                            case 4:
                                view = createLargeImageView(bean, title, source, commentCount, publishTime);
                                break;
                            default:
                                view = LayoutInflateUtil.inflate(context, "jrtt_stream_right_image");
                                break;
                        }
                        break;
                    default:
                        switch (type) {
                            case 1:
                            case 3:
                            case 5:
                            case 7:
                                view = createThreeImageView(bean, title, source, commentCount, publishTime);
                                break;
                            case 2:
                            case 6:
                                view = createRightImageView(bean, title, source, commentCount, publishTime);
                                break;
                            case 4:
                                view = createLargeImageView(bean, title, source, commentCount, publishTime);
                                break;
                            default:
                                view = LayoutInflateUtil.inflate(context, "jrtt_stream_three_image");
                                break;
                        }
                        break;
                }
            }
        }

        if (view != null) {
            // The listener does nothing when the entry has no article URL.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(context, InformActivity.class);
                        intent.putExtra("detail_url", url);
                        if (adId > 0) {
                            // Ad rows pass this extra to the detail screen; regular articles do
                            // not.
                            intent.putExtra("ad_not_show_redpocket", true);
                        }
                        context.startActivity(intent);
                        if (adId > 0) {
                            reportAdClick(groupId, adId, logExtra);
                        } else {
                            reportClick(groupId, category);
                        }
                        StatUtils.getInstance();
                        // Click statistics count rows from 1, so the first row is reported as 1.
                        StatUtils.reportItemClick(context, 4, position + 1);
                    }
                }
            });

            if (adId > 0) {
                // Recorded each time an ad row is built, overwriting the value from any earlier ad
                // row.
                viewShowTime = System.currentTimeMillis();
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = motionEvent.getX();
                                downY = motionEvent.getY();
                                Log.v("JrttNewsAdapter", "downX = " + downX + " , downY = " + downY);
                                break;
                            case MotionEvent.ACTION_UP:
                                upX = motionEvent.getX();
                                upY = motionEvent.getY();
                                Log.v("JrttNewsAdapter", "upX = " + upX + " , upY = " + upY);
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the click listener still
                        // fires after ACTION_UP.
                        return false;
                    }
                });
            }
        }
        return view;
    }

    /**
     * Builds an ad row with no source, comment count, time or page colors. A non-empty image_list
     * selects the three-image layout with its ad block shown; otherwise the right-image layout is
     * used with its ad button shown.
     */
    private View createAdView(JrttStreamBean.DataBean bean, String title) {
        ResourceUtil.getLayoutId(context, "jrtt_stream_right_image");
        View view;
        List<JrttStreamBean.DataBean.ImageListBean> imageList = bean.getImage_list();
        if (imageList != null && imageList.size() > 0) {
            view = LayoutInflateUtil.inflate(context, "jrtt_stream_three_image");
            TextView tvTitle = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_title"));
            ImageView imgView1 = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_1"));
            ImageView imgView2 = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_2"));
            ImageView imgView3 = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_3"));
            // The regular text block is hidden and the ad block takes its place.
            view.findViewById(ResourceUtil.getId(context, "rl_text")).setVisibility(View.GONE);
            view.findViewById(ResourceUtil.getId(context, "rl_ad")).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }

            JrttStreamBean.DataBean.ImageListBean imageListBean1 = imageList.get(0);
            // Image views beyond the end of the list are left unloaded.
            loadImage(imgView1, imageListBean1);
            if (imageList.size() > 1) {
                JrttStreamBean.DataBean.ImageListBean imageListBean2 = imageList.get(1);
                loadImage(imgView2, imageListBean2);
            }
            if (imageList.size() > 2) {
                JrttStreamBean.DataBean.ImageListBean imageListBean3 = imageList.get(2);
                loadImage(imgView3, imageListBean3);
            }
        } else {
            view = LayoutInflateUtil.inflate(context, "jrtt_stream_right_image");
            TextView tvTitle = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_title"));
            ImageView imgViewRight = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_right"));
            view.findViewById(ResourceUtil.getId(context, "rl_bottom_text")).setVisibility(View.GONE);
            view.findViewById(ResourceUtil.getId(context, "ad_but")).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            List<JrttStreamBean.DataBean.LargeImageListBean> largeImageList = bean.getLarge_image_list();
            // Both the first large image and, if present, the middle image are requested for the
            // same image view, the middle one last.
            if (largeImageList != null && largeImageList.size() > 0) {
                JrttStreamBean.DataBean.LargeImageListBean imageListBean = largeImageList.get(0);
                loadImage(imgViewRight, imageListBean);
            }
            JrttStreamBean.DataBean.MiddleImageBean middleImageBean = bean.getMiddle_image();
            if (middleImageBean != null) {
                loadImage(imgViewRight, middleImageBean);
            }
        }
        return view;
    }

    /**
     * Text fields keep their layout defaults when title or source is empty, and at most the first
     * three entries of image_list are loaded.
     */
    private View createThreeImageView(JrttStreamBean.DataBean bean, String title, String source, long commentCount, long time) {
        View view = LayoutInflateUtil.inflate(context, "jrtt_stream_three_image");
        TextView tvTitle = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_title"));
        TextView tvSource = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_source"));
        TextView tvComment = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_comment"));
        TextView tvTime = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_time"));
        ImageView imgView1 = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_1"));
        ImageView imgView2 = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_2"));
        ImageView imgView3 = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_3"));
        View divider = view.findViewById(ResourceUtil.getId(context, "view_divide"));
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(source)) {
            tvSource.setText(source);
        }
        // The comment count is shown even when it is 0, followed by the label for comments.
        tvComment.setText(commentCount + "评论");
        setRelativeTime(tvTime, time);

        List<JrttStreamBean.DataBean.ImageListBean> imageList = bean.getImage_list();
        if (imageList != null && imageList.size() > 0) {
            JrttStreamBean.DataBean.ImageListBean imageListBean1 = imageList.get(0);
            // Image views beyond the end of the list are left unloaded.
            loadImage(imgView1, imageListBean1);
            if (imageList.size() > 1) {
                JrttStreamBean.DataBean.ImageListBean imageListBean2 = imageList.get(1);
                loadImage(imgView2, imageListBean2);
            }
            if (imageList.size() > 2) {
                JrttStreamBean.DataBean.ImageListBean imageListBean3 = imageList.get(2);
                loadImage(imgView3, imageListBean3);
            }
        }
        applyTextColors(tvTitle, tvSource, tvComment, tvTime, divider);
        return view;
    }

    /**
     * Unlike the ad path, this builder loads only the middle image and never reads
     * large_image_list.
     */
    private View createRightImageView(JrttStreamBean.DataBean bean, String title, String source, long commentCount, long time) {
        View view = LayoutInflateUtil.inflate(context, "jrtt_stream_right_image");
        TextView tvTitle = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_title"));
        TextView tvSource = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_source"));
        TextView tvComment = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_comment"));
        TextView tvTime = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_time"));
        ImageView imgViewRight = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_right"));
        View divider = view.findViewById(ResourceUtil.getId(context, "view_divide"));
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(source)) {
            tvSource.setText(source);
        }
        tvComment.setText(commentCount + "评论");
        setRelativeTime(tvTime, time);
        // As in the ad path, the middle image is null-checked here.
        JrttStreamBean.DataBean.MiddleImageBean middleImageBean = bean.getMiddle_image();
        if (middleImageBean != null) {
            loadImage(imgViewRight, middleImageBean);
        }

        applyTextColors(tvTitle, tvSource, tvComment, tvTime, divider);
        return view;
    }

    /**
     * Only the first entry of large_image_list is shown; further entries are ignored.
     */
    private View createLargeImageView(JrttStreamBean.DataBean bean, String title, String source, long commentCount, long time) {
        View view = LayoutInflateUtil.inflate(context, "jrtt_stream_large_image");
        TextView tvTitle = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_title"));
        TextView tvSource = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_source"));
        TextView tvComment = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_comment"));
        TextView tvTime = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_time"));
        ImageView imgViewLarge = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_large"));
        View divider = view.findViewById(ResourceUtil.getId(context, "view_divide"));
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(source)) {
            tvSource.setText(source);
        }
        tvComment.setText(commentCount + "评论");
        setRelativeTime(tvTime, time);

        List<JrttStreamBean.DataBean.LargeImageListBean> largeImageList = bean.getLarge_image_list();
        if (largeImageList != null && largeImageList.size() > 0) {
            JrttStreamBean.DataBean.LargeImageListBean imageListBean = largeImageList.get(0);
            loadImage(imgViewLarge, imageListBean);
        }
        applyTextColors(tvTitle, tvSource, tvComment, tvTime, divider);
        return view;
    }

    /**
     * Recolors all four texts and the divider only when pageType is 2; other page types keep the
     * layout's colors. The builders call it last, so it overrides the inflated defaults.
     */
    private void applyTextColors(TextView tvTitle, TextView tvSource, TextView tvComment,
            TextView tvTime, View divider) {
        if (pageType == 2) {
            tvTitle.setTextColor(ResourceUtil.getColor(context, "navigate_text_normal"));
            tvSource.setTextColor(ResourceUtil.getColor(context, "navigate_text_normal"));
            tvComment.setTextColor(ResourceUtil.getColor(context, "navigate_text_normal"));
            tvTime.setTextColor(ResourceUtil.getColor(context, "navigate_text_normal"));
            divider.setBackgroundColor(ResourceUtil.getColor(context, "jrtt_navigate_divide"));
        }
    }

    /**
     * Shows the entry's own url if it is non-empty, otherwise the first non-empty url from
     * url_list; if none is found the view is left as inflated. The two overloads below repeat this
     * rule for the other image bean types.
     */
    private void loadImage(ImageView imageView, JrttStreamBean.DataBean.ImageListBean bean) {
        String url = bean.getUrl();
        if (TextUtils.isEmpty(url)) {
            List<JrttStreamBean.DataBean.ImageListBean.UrlListBean> urlList = bean.getUrl_list();
            for (JrttStreamBean.DataBean.ImageListBean.UrlListBean urlListBean : urlList) {
                url = urlListBean.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    ImageLoaderUtil.displayImage(context, url, imageView, null, 0, 0, 0);
                    break;
                }
            }
        } else {
            ImageLoaderUtil.displayImage(context, url, imageView, null, 0, 0, 0);
        }
    }

    /**
     * Same lookup order as the image_list overload, applied to the middle image.
     */
    private void loadImage(ImageView imageView, JrttStreamBean.DataBean.MiddleImageBean bean) {
        String url = bean.getUrl();
        if (TextUtils.isEmpty(url)) {
            List<JrttStreamBean.DataBean.MiddleImageBean.UrlListBean> urlList = bean.getUrl_list();
            for (JrttStreamBean.DataBean.MiddleImageBean.UrlListBean urlListBean : urlList) {
                url = urlListBean.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    ImageLoaderUtil.displayImage(context, url, imageView, null, 0, 0, 0);
                    break;
                }
            }
        } else {
            ImageLoaderUtil.displayImage(context, url, imageView, null, 0, 0, 0);
        }
    }

    /**
     * Same lookup order, applied to an entry of large_image_list.
     */
    private void loadImage(ImageView imageView, JrttStreamBean.DataBean.LargeImageListBean bean) {
        String url = bean.getUrl();
        if (TextUtils.isEmpty(url)) {
            List<JrttStreamBean.DataBean.LargeImageListBean.UrlListBean> urlList = bean.getUrl_list();
            for (JrttStreamBean.DataBean.LargeImageListBean.UrlListBean urlListBean : urlList) {
                url = urlListBean.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    ImageLoaderUtil.displayImage(context, url, imageView, null, 0, 0, 0);
                    break;
                }
            }
        } else {
            ImageLoaderUtil.displayImage(context, url, imageView, null, 0, 0, 0);
        }
    }

    /**
     * Shows only the largest whole unit of elapsed time. Example: published 5400 seconds ago gives
     * 5,400,000 ms, so day is 0 and hour is 1, shown with the hours-ago suffix; the 90 minutes are
     * not used. Under one second nothing is set and the layout's text stays.
     */
    private void setRelativeTime(TextView tv, long time) {
        // publish time is in seconds; the elapsed time below is in milliseconds
        long curTime = System.currentTimeMillis() - time * 1000L;
        long sec = curTime / 1000L;
        long min = curTime / (60 * 1000);
        long hour = curTime / (60 * 60 * 1000);
        // 24*60*60*1000 is 86,400,000, which fits in int, so the int product does not overflow
        // before widening to long.
        long day = curTime / (24 * 60 * 60 * 1000);
        if (day != 0) {
            tv.setText(day + "天前");
        } else if (hour != 0) {
            tv.setText(hour + "小时前");
        } else if (min != 0) {
            tv.setText(min + "分钟前");
        } else if (sec != 0) {
            tv.setText(sec + "秒前");
        }
    }

    /**
     * Regular click reports are sent only once an access token has been stored; with no token, the
     * article still opens but the click is not logged.
     */
    private void reportClick(long groupId, String category) {
        SharedPreferences sp = context.getSharedPreferences(
                "jrttStream",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS
        );
        String accessToken = sp.getString("access_token", "");
        if (!TextUtils.isEmpty(accessToken)) {
            sendClickLog(accessToken, groupId, category);
        }
    }

    /**
     * Posts a form-encoded body; the response or error is only logged. client_at is the current
     * time in seconds, computed here, while nonce, timestamp and signature come from
     * TouTiaoStreamUtil.
     */
    private void sendClickLog(String accessToken, long groupId, String category) {
        String url = "https://open.snssdk.com/log/app_log_for_partner/v3/";
        String partner = "YOUR_PARTNER_ID";
        String type = "news";
        // Only category is URL-encoded; the token and the numeric fields are inserted as they are.
        String content = "nonce=" + TouTiaoStreamUtil.getNonce() + "&timestamp=" + TouTiaoStreamUtil.getTimeStamp() +
                "&signature=" + TouTiaoStreamUtil.getSignature() + "&partner=" + partner +
                "&access_token=" + accessToken + "&group_id=" + groupId + "&type=" + type +
                "&client_at=" + System.currentTimeMillis() / 1000 + "&category=" + encode(category);
        TouTiaoStreamNet.getInstance(context).post(url, content, new TouTiaoStreamNet.NetCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.v("JrttNewsAdapter", "Upload click response>>>" + response.toString());
            }

            @Override
            public void onFailed(String errorMsg) {
                Log.v("JrttNewsAdapter", "Upload click error>>>" + errorMsg);
            }
        });
    }

    /**
     * String.valueOf turns null into the text null before encoding, so URLEncoder never receives
     * null. The catch is there because the checked exception must be handled, and it returns the
     * input unencoded.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Builds the ad click body like sendClickLog but with type ad, adding nt, show_time, the touch
     * coordinates, client_ip, ua, pdid, and the entry's log_extra and ad_id. Every value is read
     * at the moment of the click.
     */
    private void reportAdClick(long groupId, long adId, String logExtra) {
        SharedPreferences sp = context.getSharedPreferences(
                "jrttStream",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS
        );
        String accessToken = sp.getString("access_token", "");
        if (!TextUtils.isEmpty(accessToken)) {
            String url = "https://open.snssdk.com/log/app_log_for_partner/v3/";
            String partner = "YOUR_PARTNER_ID";
            String type = "ad";
            String content = "nonce=" + TouTiaoStreamUtil.getNonce() + "&timestamp=" + TouTiaoStreamUtil.getTimeStamp() +
                    "&signature=" + TouTiaoStreamUtil.getSignature() + "&partner=" + partner +
                    "&access_token=" + accessToken + "&group_id=" + groupId + "&type=" + type +
                    "&client_at=" + System.currentTimeMillis() / 1000 + "&nt=" + TouTiaoStreamUtil.getNt(context) +
                    "&show_time=" + (System.currentTimeMillis() - viewShowTime) +
                    "&dx=" + downX + "&dy=" + downY + "&ux=" + upX + "&uy=" + upY +
                    "&client_ip=" + TouTiaoStreamUtil.getIp() + "&ua=" + encode(TouTiaoStreamUtil.getUserAgent(context)) +
                    "&label=click" + "&pdid=" + TouTiaoStreamUtil.getUdid(context) +
                    "&device_type=android" + "&log_extra=" + encode(logExtra) + "&ad_id=" + adId;
            TouTiaoStreamNet.getInstance(context).post(url, content, new TouTiaoStreamNet.NetCallBack() {
                @Override
                public void onSuccess(String response) {
                    Log.v("JrttNewsAdapter", "Upload ad click response>>>" + response.toString());
                }

                @Override
                public void onFailed(String errorMsg) {
                    Log.v("JrttNewsAdapter", "Upload ad click error>>>" + errorMsg);
                }
            });
        }
    }
}
