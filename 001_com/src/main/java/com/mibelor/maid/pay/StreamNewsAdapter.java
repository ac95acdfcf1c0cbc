/*
 * Turns a list of StreamInfoBean entries into list rows, picking one of seven row layouts for each
 * entry from its temp, ad, big-picture, video and image-count flags. getView asks getItemViewType
 * for the layout and hands the row to a matching bind method. That method reuses the recycled row
 * when its tag already holds the matching holder; otherwise it inflates the layout by name and
 * stores a new holder as the tag, and then it fills in text and images. Image loading goes through
 * shouldLoadImage, which combines network state with the adEnabled switch that is re-read on each
 * notifyDataSetChanged. After binding, every row except the placeholder type is reported to the
 * StreamAd for exposure (platforms 2 and 3 only) and for clicks.
 */
package com.mibelor.maid.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.NetState;
import com.mibelor.maid.common.PrefsUtil;
import com.mibelor.maid.main.RidProvider;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.res.ResourceIds;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class StreamNewsAdapter extends BaseAdapter {

    /**
     * The adapter's own list of entries. The constructor and setList fill it with addAll, so later
     * changes to the caller's list do not reach the adapter until setList is called again.
     */
    private List<StreamInfoBean> items = new ArrayList<>();

    /**
     * Receives exposure and click callbacks. The constructor reads its plat field, so it must be
     * non-null when the adapter is built.
     */
    private StreamAd streamAd;

    private Context context;

    /**
     * Platform code taken once from streamAd.plat. In ad rows, 1 shows the jrttLogo view and 2
     * shows the gdtLogo views; any other value shows neither.
     */
    private final int platform;

    /**
     * Image switch read from preferences under "stream_ad_status_img" plus the rid, defaulting to
     * true. shouldLoadImage uses it only when not on Wi-Fi with a network available.
     */
    private Boolean adEnabled;
    private final ArrayList<Integer> shownPositions;

    @Override
    public Object getItem(int i) {
        // Delegates to getStreamInfo, so positions outside 0 to getCount()-1 throw
        // IndexOutOfBoundsException.
        return getStreamInfo(i);
    }

    public StreamNewsAdapter(Context context, List<StreamInfoBean> items, StreamAd streamAd) {
        // Entries are copied into the adapter's own list, and the image switch is read here once;
        // setList or notifyDataSetChanged read it again later.
        this.context = context;
        this.items.addAll(items);
        this.streamAd = streamAd;
        platform = streamAd.plat;
        Log.d("GdtNewsAdapter", "plat = " + platform);
        adEnabled = PrefsUtil.getBoolean(this.context, "jrttStream", "stream_ad_status_img" + RidProvider.getInstance().getRid(this.context), true);
        Log.d("GdtNewsAdapter", "GdtNewsAdapter = " + this.items.size());
        shownPositions = new ArrayList<>();
    }

    /**
     * Replaces every entry in one step. The notifyDataSetChanged call also refreshes adEnabled
     * before the list redraws.
     */
    public void setList(List<StreamInfoBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
        Log.d("GdtNewsAdapter", "setList = " + this.items.size());
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-read on every data change, so a changed image switch applies to rows bound after the
        // next notifyDataSetChanged, whether it comes from setList or from another caller.
        adEnabled = PrefsUtil.getBoolean(context, "jrttStream", "stream_ad_status_img" + RidProvider.getInstance().getRid(context), true);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public StreamInfoBean getStreamInfo(int position){
        return items.get(position);
    }

    /**
     * type 0 temp
     * type 1 右图广告样式
     * type 2 大图样式
     * type 3 右图样式
     * type 4 三图样式
     * type 5 大图广告样式
     * type 6 三图广告样式
     */
    @Override
    public  int getItemViewType(int position) {
        // Branch order decides the type. A temp entry is always 0, whatever its other flags. Ad
        // checks come before the news checks, so an ad with no imgUrl and at most one image falls
        // through and gets a news layout. Example: a big-picture ad with an imgUrl gives 1 at
        // position 0 and 5 at position 4.
        StreamInfoBean info = items.get(position);
        if (info.isTemp()) {
            return 0;
        }

        // Small-picture ad whose single image comes from imgUrl, not from the images list.
        if (info.isAd() && !info.isBigPic() && !TextUtils.isEmpty(info.getImgUrl())) {
            return 1;
        } else if (info.isAd() && info.isBigPic() && !TextUtils.isEmpty(info.getImgUrl())) {
            //第一个item
            if (position == 0) {
                return 1;
            } else {
                return 5;
            }
        } else if (info.isAd() && info.getImages() != null && info.getImages().size() > 1) {
            return 6;
        }

        // Non-ad big-picture entries always use the large layout, even with no images;
        // bindLargeImage guards for that.
        if (info.isBigPic()) {
            return 2;
        } else {
            //有且仅有一张图片
            if (info.getImages() != null && info.getImages().size() == 1) {
                if (info.isVideo()) {
                    //第一个item
                    if (position == 0) {
                        return 3;
                    } else {
                        return 2;
                    }
                } else {
                    return 3;
                }
            } else {
                return 4;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever setList reorders or replaces entries.
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        StreamInfoBean item = items.get(position);
        final int type = getItemViewType(position);
        Log.d("GdtNewsAdapter", "getView start " + position + ", type = " + type);
        // A recycled row is made visible again before rebinding, so whatever visibility it had
        // before reuse does not carry over.
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        switch (type) {
            case 0:
                // Placeholder rows return straight away, with no exposure report or click
                // listener.
                return bindTempView(contentView);
            case 1:
                //右图广告样式
                contentView = bindRightAd(contentView, item);
                break;
            case 2:
                contentView = bindLargeImage(contentView, item);
                break;
            case 3:
                contentView = bindRightImage(contentView, item);
                break;
            case 4:
                contentView = bindThreeImage(contentView, item);
                break;
            case 5:
                contentView = bindLargeAd(contentView, item);
                break;
            case 6:
                contentView = bindThreeImageAd(contentView, item);
                break;
        }

        // Exposure is reported only for plat 2 or 3. The click listener is set on every bound
        // non-placeholder row and replaces any listener the recycled view had.
        if (streamAd != null && contentView != null) {
            if (streamAd.plat == 2 || streamAd.plat == 3) {
                    streamAd.expouseView(contentView, position);
            }
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the final position at bind time. Any exception from
                    // clickView is logged and swallowed, so a failed click report does not
                    // propagate out of onClick.
                    try {
                        Log.d("GdtNewsAdapter", "onClick position = " + position);
                        streamAd.clickView(v, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("GdtNewsAdapter", "exception = " + e.getMessage());
                    }
                }
            });
        }
        return contentView;
    }

    /**
     * Binds type 6. It reuses the view only if its tag is a ThreeAdHolder; otherwise it inflates
     * the three-image ad layout. All three images and their logos are hidden first, so a recycled
     * row shows only the slots this item fills. Example: two URLs on Wi-Fi give image1 and image2
     * visible and image3 gone, with the placeholder drawable set on it.
     */
    private View bindThreeImageAd(View contentView, StreamInfoBean item) {
        String title = item.getTitle();
        List<String> imageUrls = item.getImages();
        ThreeAdHolder holder;
        if (contentView != null && contentView.getTag() instanceof ThreeAdHolder) {
            holder = (ThreeAdHolder) contentView.getTag();
        } else {
            contentView = ResourceUtil.inflateLayout(context, "jrtt_stream_three_image_ad");
            holder = createThreeAdHolder(contentView);
            contentView.setTag(holder);
        }
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }

        holder.image1.setVisibility(View.GONE);
        holder.image2.setVisibility(View.GONE);
        holder.image3.setVisibility(View.GONE);

        holder.gdtLogo1.setVisibility(View.GONE);
        holder.gdtLogo2.setVisibility(View.GONE);
        holder.gdtLogo3.setVisibility(View.GONE);

        // The jrttLogo view may be missing from the layout, so it is toggled only when found.
        if (holder.jrttLogo != null) {
            if (platform == 1) {
                holder.jrttLogo.setVisibility(View.VISIBLE);
            } else {
                holder.jrttLogo.setVisibility(View.GONE);
            }
        }

        // Slot i is shown only when the list has more than i URLs and shouldLoadImage accepts that
        // URL. The per-image gdtLogo is shown only for platform 2.
        if (imageUrls.size() >= 1 && shouldLoadImage(imageUrls.get(0))) {
            holder.image1.setVisibility(View.VISIBLE);
            if (platform == 2) {
                holder.gdtLogo1.setVisibility(View.VISIBLE);
            }
            ImageLoaderUtil.displayImage(context, imageUrls.get(0), holder.image1,
                    imageListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
        } else {
            holder.image1.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
        }
        if (imageUrls.size() >= 2 && shouldLoadImage(imageUrls.get(1))) {
            holder.image2.setVisibility(View.VISIBLE);
            if (platform == 2) {
                holder.gdtLogo2.setVisibility(View.VISIBLE);
            }
            ImageLoaderUtil.displayImage(context, imageUrls.get(1), holder.image2,
                    imageListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
        } else {
            holder.image2.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
        }
        if (imageUrls.size() >= 3 && shouldLoadImage(imageUrls.get(2))) {
            holder.image3.setVisibility(View.VISIBLE);
            if (platform == 2) {
                holder.gdtLogo3.setVisibility(View.VISIBLE);
            }
            ImageLoaderUtil.displayImage(context, imageUrls.get(2), holder.image3,
                    imageListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
        } else {
            holder.image3.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
        }
        return contentView;
    }

    /**
     * Binds type 4 with title, source, time and up to three images. Unlike the ad variant, unused
     * slots start INVISIBLE so they keep their layout space; they are collapsed only when there
     * are no URLs at all.
     */
    private View bindThreeImage(View contentView, StreamInfoBean item) {
        String title = item.getTitle();
        String source = item.getSource();
        List<String> imageUrls = item.getImages();
        item.getCommentNum();
        String time = item.getPublishTime();
        ThreeHolder holder;
        if (contentView != null && contentView.getTag() instanceof ThreeHolder) {
            holder = (ThreeHolder) contentView.getTag();
        } else {
            contentView = ResourceUtil.inflateLayout(context, "jrtt_stream_three_image");
            holder = createThreeHolder(contentView);
            contentView.setTag(holder);
        }
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(source)) {
            holder.source.setText(source);
        }
        holder.time.setText(time);

        // INVISIBLE keeps the three-column spacing when only some images load, for example one URL
        // showing image1 beside two blank slots.
        holder.image1.setVisibility(View.INVISIBLE);
        holder.image2.setVisibility(View.INVISIBLE);
        holder.image3.setVisibility(View.INVISIBLE);
        // With no URLs the whole image strip collapses, leaving a text-only row.
        if (imageUrls == null || imageUrls.size() == 0) {
            holder.image1.setVisibility(View.GONE);
            holder.image2.setVisibility(View.GONE);
            holder.image3.setVisibility(View.GONE);
        }

        // Each slot is made visible only when its URL passes shouldLoadImage. A slot that fails
        // the check stays hidden but still gets the placeholder drawable.
        if (imageUrls != null && imageUrls.size() >= 1 && shouldLoadImage(imageUrls.get(0))) {
            holder.image1.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayImage(context, imageUrls.get(0), holder.image1,
                    imageListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
        } else {
            holder.image1.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
        }
        if (imageUrls != null && imageUrls.size() >= 2 && shouldLoadImage(imageUrls.get(1))) {
            holder.image2.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayImage(context, imageUrls.get(1), holder.image2,
                    imageListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
        } else {
            holder.image2.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
        }
        if (imageUrls != null && imageUrls.size() >= 3 && shouldLoadImage(imageUrls.get(2))) {
            holder.image3.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayImage(context, imageUrls.get(2), holder.image3,
                    imageListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
        } else {
            holder.image3.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
        }
        return contentView;
    }

    /**
     * Binds type 3. It reads imageUrls.get(0) without a size check; getItemViewType routes here
     * only for entries with exactly one image, so the list has an element whenever this is reached
     * through getView.
     */
    private View bindRightImage(View contentView, StreamInfoBean item) {
        String title = item.getTitle();
        String source = item.getSource();
        List<String> imageUrls = item.getImages();
        item.getCommentNum();
        String time = item.getPublishTime();
        RightHolder holder;
        if (contentView != null && contentView.getTag() instanceof RightHolder) {
            holder = (RightHolder) contentView.getTag();
        } else {
            contentView = ResourceUtil.inflateLayout(context, "jrtt_stream_right_image");
            holder = createRightHolder(contentView);
            contentView.setTag(holder);
        }
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(source)) {
            holder.source.setText(source);
        }
        holder.time.setText(time);
        // A blocked or empty URL shows the placeholder drawable instead of leaving the recycled
        // row's old bitmap.
        if (shouldLoadImage(imageUrls.get(0))) {
            ImageLoaderUtil.displayImage(context, imageUrls.get(0), holder.rightImage,
                    imageListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
        } else {
            holder.rightImage.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
        }

        // The play icon is set in both branches so a recycled row never keeps the previous item's
        // video state.
        if (item.isVideo()) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
        return contentView;
    }

    /**
     * Shows the first image URL, or the placeholder when the item carries no image.
     */
    private View bindLargeImage(View contentView, StreamInfoBean item) {
        String title = item.getTitle();
        String source = item.getSource();
        List<String> imageUrls = item.getImages();
        item.getCommentNum();
        String time = item.getPublishTime();
        LargeHolder holder;
        if (contentView != null && contentView.getTag() instanceof LargeHolder) {
            holder = (LargeHolder) contentView.getTag();
        } else {
            contentView = ResourceUtil.inflateLayout(context, "jrtt_stream_large_image");
            holder = createLargeHolder(contentView);
            contentView.setTag(holder);
        }
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(source)) {
            holder.source.setText(source);
        }
        holder.time.setText(time);
        // Type 2 is also chosen for big-picture entries with no images, so the list is checked for
        // null and empty before the first URL is used.
        if (imageUrls != null && imageUrls.size() >= 1 && shouldLoadImage(imageUrls.get(0))) {
            ImageLoaderUtil.displayImage(context, imageUrls.get(0), holder.largeImage,
                    imageListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
        } else {
            holder.largeImage.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
        }

        // Visible only for video entries; this also covers one-image videos below the first row,
        // which getItemViewType sends here.
        if (item.isVideo()) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
        return contentView;
    }

    /**
     * Binds type 5. The image comes from imgUrl rather than the images list, and the text prefers
     * the ad description over the title. Reuse is keyed on LargeAdHolder, so rows built for other
     * types are never reused here.
     */
    private View bindLargeAd(View contentView, StreamInfoBean item) {
        LargeAdHolder holder;
        if (contentView != null && contentView.getTag() instanceof LargeAdHolder) {
            holder = (LargeAdHolder) contentView.getTag();
        } else {
            Log.d("GdtNewsAdapter", "num = " + new Random().nextInt(10));
            contentView = ResourceUtil.inflateLayout(context, "jrtt_stream_large_image_for_ad");
            holder = createLargeAdHolder(contentView);
            contentView.setTag(holder);
        }
        String desc = item.getDesc();
        String imgUrl = item.getImgUrl();
        String title = item.getTitle();

        // Description first, then title, then an empty string, so a recycled row never keeps an
        // earlier ad's text.
        if (!TextUtils.isEmpty(desc)) {
            holder.title.setText(desc);
        } else if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }

        // Cleared when empty, so a recycled ad row does not show the previous ad's source.
        if (!TextUtils.isEmpty(item.getSource())) {
            holder.source.setText(item.getSource());
        } else {
            holder.source.setText("");
        }

        // The ad button and bottom text are forced visible on every bind; bottomText may be
        // missing from the layout, hence the null check.
        holder.adButton.setVisibility(View.VISIBLE);
        if (holder.bottomText != null) {
            holder.bottomText.setVisibility(View.VISIBLE);
        }

        if (holder.jrttLogo != null) {
            if (platform == 1) {
                holder.jrttLogo.setVisibility(View.VISIBLE);
            } else {
                holder.jrttLogo.setVisibility(View.GONE);
            }
        }

        // Only platform 2 shows gdtLogo. Together with the jrttLogo check above, platform 1 shows
        // only jrttLogo and platform 3 shows neither.
        if (platform == 2) {
            holder.gdtLogo.setVisibility(View.VISIBLE);
        } else {
            holder.gdtLogo.setVisibility(View.GONE);
        }

        // Uses the same network and switch rule as news rows, so an ad image can be swapped for
        // the placeholder on mobile data when the switch is off.
        if (shouldLoadImage(imgUrl)) {
            ImageLoaderUtil.displayImage(context, imgUrl, holder.image,
                    imageListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
        } else {
            holder.image.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
        }
        return contentView;
    }

    /**
     * Binds type 1 with the same text, button, logo and image steps as bindLargeAd. Reuse is keyed
     * on RightAdHolder, so a row cached for type 5 is never reused here, and the reverse is also
     * true.
     */
    private View bindRightAd(View contentView, StreamInfoBean item) {
        RightAdHolder holder;
        if (contentView != null && contentView.getTag() instanceof RightAdHolder) {
            holder = (RightAdHolder) contentView.getTag();
        } else {
            contentView = ResourceUtil.inflateLayout(context, "jrtt_stream_right_image");
            holder = createRightAdHolder(contentView);
            contentView.setTag(holder);
        }
        String desc = item.getDesc();
        String imgUrl = item.getImgUrl();
        String title = item.getTitle();


        if (!TextUtils.isEmpty(desc)) {
            holder.title.setText(desc);
        } else if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }

        if (!TextUtils.isEmpty(item.getSource())) {
            holder.source.setText(item.getSource());
        } else {
            holder.source.setText("");
        }

        holder.adButton.setVisibility(View.VISIBLE);
        if (holder.bottomText != null) {
            holder.bottomText.setVisibility(View.VISIBLE);
        }

        if (holder.jrttLogo != null) {
            if (platform == 1) {
                holder.jrttLogo.setVisibility(View.VISIBLE);
            } else {
                holder.jrttLogo.setVisibility(View.GONE);
            }
        }

        if (platform == 2) {
            holder.gdtLogo.setVisibility(View.VISIBLE);
        } else {
            holder.gdtLogo.setVisibility(View.GONE);
        }

        if (shouldLoadImage(imgUrl)) {
            ImageLoaderUtil.displayImage(context, imgUrl, holder.image,
                    imageListener, ResourceUtil.getDrawableId(context, "stream_image_replace"), 0, 0);
        } else {
            holder.image.setImageResource(ResourceUtil.getDrawableId(context, "stream_image_replace"));
        }
        return contentView;
    }

    /**
     * Binds type 0. A new row is inflated only when none is recycled, and nothing from the entry
     * is shown. Besides the holder tag, the row gets a keyed tag tempFlag with the value
     * "tempView", which other code can use to recognise placeholder rows.
     */
    private View bindTempView(View contentView) {
        if (contentView == null) {
            contentView = ResourceUtil.inflateLayout(context, "jrtt_stream_temp");
            contentView.setTag(createTempHolder(contentView));
            contentView.setTag(ResourceIds.Tag.tempFlag, "tempView");
        }

        if (contentView != null && contentView.getTag() instanceof TempHolder) {
            TempHolder holder = (TempHolder) contentView.getTag();
        }
        return contentView;
    }

    /**
     * Checked in order: an empty URL is rejected; Wi-Fi always allows loading; with no network
     * available loading is refused; otherwise adEnabled decides. Example: on mobile data with the
     * switch off this returns false, and the row shows the placeholder drawable.
     */
    private boolean shouldLoadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (NetState.isWifi()) {
            return true;
        } else if (NetState.isWifi() || !PhoneInfo.isNetworkAvailable(context)) {
            return false;
        } else {
            //其余情况由图片开关决定
            return adEnabled;
        }
    }

    /**
     * One listener shared by every row. A bitmap fades in over 1000 ms only the first time its URI
     * finishes loading in this adapter; later completions of the same URI, such as after scrolling
     * back, show at once.
     */
    private SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener() {
        // Holds each URI that has finished loading, for the life of the adapter. The synchronized
        // wrapper serialises the contains and add calls.
        final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            if (loadedImage != null) {
                // The cast holds because every displayImage call in this adapter passes an
                // ImageView.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    loadedUrls.add(imageUri);
                }
            }
        }
    };

    /**
     * Like the other create methods, it resolves each child by resource name through ResourceUtil.
     * It runs only right after inflation, and the returned holder becomes the row's tag, so reused
     * rows skip these lookups.
     */
    private ThreeHolder createThreeHolder(View contentView) {
        Log.d("GdtNewsAdapter", "getThreeHolder");
        ThreeHolder holder = new ThreeHolder();
        holder.root = contentView.findViewById(ResourceUtil.getViewId(context, "root"));
        holder.title = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_title"));
        holder.source = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_source"));
        holder.comment = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_comment"));
        holder.time = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_time"));
        holder.image1 = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_1"));
        holder.image2 = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_2"));
        holder.image3 = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_3"));
        return holder;
    }

    /**
     * Looks up iv_right for the thumbnail and iv_play for the video icon, both of which
     * bindRightImage updates on every bind.
     */
    private RightHolder createRightHolder(View contentView) {
        Log.d("GdtNewsAdapter", "getRightHolder");
        RightHolder holder = new RightHolder();
        holder.root = contentView.findViewById(ResourceUtil.getViewId(context, "root"));
        holder.title = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_title"));
        holder.source = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_source"));
        holder.comment = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_comment"));
        holder.time = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_time"));

        holder.rightImage = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_right"));
        holder.playIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_play"));
        return holder;
    }

    /**
     * Same text fields as the other news holders, plus the large image and play icon used by
     * bindLargeImage.
     */
    private LargeHolder createLargeHolder(View contentView) {
        Log.d("GdtNewsAdapter", "getLargeHolder");
        LargeHolder holder = new LargeHolder();
        holder.root = contentView.findViewById(ResourceUtil.getViewId(context, "root"));
        holder.title = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_title"));
        holder.source = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_source"));
        holder.comment = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_comment"));
        holder.time = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_time"));

        holder.largeImage = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_large"));
        holder.playIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_play"));
        return holder;
    }

    /**
     * Fills the same fields from the same ids as createLargeAdHolder. Only the holder class
     * differs, and that class is what keeps types 1 and 5 from reusing each other's rows.
     */
    private RightAdHolder createRightAdHolder(View contentView) {
        Log.d("GdtNewsAdapter", "getAdHolder");
        RightAdHolder holder = new RightAdHolder();
        holder.root = contentView.findViewById(ResourceUtil.getViewId(context, "root"));
        holder.title = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_title"));
        holder.source = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_source"));
        holder.image = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_right"));
        holder.bottomText = contentView.findViewById(ResourceUtil.getViewId(context, "rl_bottom_text"));
        holder.adButton = contentView.findViewById(ResourceUtil.getViewId(context, "ad_but"));
        holder.gdtLogo = contentView.findViewById(ResourceUtil.getViewId(context, "iv_gdt_logo"));
        holder.jrttLogo = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_jrtt_logo"));
        return holder;
    }

    /**
     * The image is looked up under iv_right in the large ad layout as well; bindLargeAd loads
     * imgUrl into whatever view that id resolves to.
     */
    private LargeAdHolder createLargeAdHolder(View contentView) {
        Log.d("GdtNewsAdapter", "getAdHolder");
        LargeAdHolder holder = new LargeAdHolder();
        holder.root = contentView.findViewById(ResourceUtil.getViewId(context, "root"));
        holder.title = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_title"));
        holder.source = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_source"));
        holder.image = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_right"));
        holder.bottomText = contentView.findViewById(ResourceUtil.getViewId(context, "rl_bottom_text"));
        holder.adButton = contentView.findViewById(ResourceUtil.getViewId(context, "ad_but"));
        holder.gdtLogo = contentView.findViewById(ResourceUtil.getViewId(context, "iv_gdt_logo"));
        holder.jrttLogo = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_jrtt_logo"));
        return holder;
    }

    /**
     * Resolves the root and the placeholder view, found under the name "view", for placeholder
     * rows.
     */
    private TempHolder createTempHolder(View contentView) {
        Log.d("GdtNewsAdapter", "getTempHolder");
        TempHolder holder = new TempHolder();
        holder.root = contentView.findViewById(ResourceUtil.getViewId(context, "root"));
        holder.placeholder = contentView.findViewById(ResourceUtil.getViewId(context, "view"));
        return holder;
    }

    /**
     * Looks up one gdtLogo per image slot, so each slot's logo can be shown only when that slot's
     * image is shown.
     */
    private ThreeAdHolder createThreeAdHolder(View contentView) {
        Log.d("GdtNewsAdapter", "getThreeAdHolder");
        ThreeAdHolder holder = new ThreeAdHolder();
        holder.root = contentView.findViewById(ResourceUtil.getViewId(context, "root"));
        holder.title = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_title"));
        holder.image1 = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_1"));
        holder.image2 = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_2"));
        holder.image3 = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_3"));
        holder.gdtLogo1 = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_gdt_logo1"));
        holder.gdtLogo2 = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_gdt_logo2"));
        holder.gdtLogo3 = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_gdt_logo3"));
        holder.jrttLogo = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "iv_jrtt_logo"));
        return holder;
    }

    /**
     * Must stay at 7 to cover the values 0 to 6 returned by getItemViewType, so that recycled rows
     * are sorted into per-type pools correctly.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    /**
     * Cached child views of a type 4 row. The fields are set once by createThreeHolder and read on
     * every rebind.
     */
    class ThreeHolder {
        View root;
        TextView title;
        TextView source;
        TextView comment;
        TextView time;
        ImageView image1;
        ImageView image2;
        ImageView image3;
    }

    /**
     * Cached child views of a type 3 row, including the thumbnail and the play icon.
     */
    class RightHolder {
        View root;
        TextView title;
        TextView source;
        TextView comment;
        TextView time;
        ImageView rightImage;
        ImageView playIcon;
    }

    /**
     * Cached child views of a type 2 row, also used for one-image videos below the first row.
     */
    class LargeHolder {
        View root;
        TextView title;
        TextView source;
        TextView comment;
        TextView time;

        ImageView largeImage;
        ImageView playIcon;
    }

    /**
     * Cached child views of a type 1 ad row. The view class is what getView's reuse check
     * compares, so it must differ from LargeAdHolder even though the fields match.
     */
    class RightAdHolder {
        View root;
        TextView title;
        TextView source;
        ImageView image;
        View bottomText;
        View adButton;
        View gdtLogo;
        ImageView jrttLogo;
    }

    /**
     * Cached child views of a type 5 ad row. bottomText and jrttLogo may be null when the layout
     * lacks them.
     */
    class LargeAdHolder {
        View root;
        TextView title;
        TextView source;
        ImageView image;
        View bottomText;
        View adButton;
        View gdtLogo;
        ImageView jrttLogo;
    }

    /**
     * View占位holder
     */
    class TempHolder {
        View root;//根布局
        View placeholder;//用于占位的View
    }

    /**
     * Cached child views of a type 6 ad row: three images, one gdtLogo per image, and an optional
     * jrttLogo.
     */
    class ThreeAdHolder {
        View root;//根布局
        TextView title;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView gdtLogo1;
        ImageView gdtLogo2;
        ImageView gdtLogo3;
        ImageView jrttLogo;
    }
}
