/*
 * Shows a scrolling feed that mixes news items and ad items held as StreamInfoBean objects,
 * picking one of seven row layouts per position in getItemViewType. getView then fills that layout
 * through a matching bind method, which reuses a recycled row only when the row's tag holds the
 * right holder class. Two preference flags read through SpUtil are re-read whenever the data set
 * is refreshed: one gates image loading through canShowImage and the other picks the ad button
 * label. To change display behaviour, callers update those preferences and then call
 * notifyDataSetChanged, setBeans or refreshPrivacySetting. Every row except the placeholder type
 * reports clicks to the StreamAd with its position, and when plat is 2 or 3 the row is also handed
 * over for exposure. Image requests go through GlideUtil with one shared listener that records
 * each URI the first time a bitmap arrives.
 */
package com.mibelor.maid.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.AppState;
import com.mibelor.maid.R;
import com.mibelor.maid.main.SpUtil;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 信息流列表适配器
 */
public class NewsStreamAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read preferences and load images; it is set once in the constructor
     * and never replaced.
     */
    private Context context;

    /**
     * Handles clicks and exposure for rows; the constructor reads its plat field, so it must be
     * non-null when the adapter is built.
     */
    private StreamAd streamAd;
    /**
     * Read in the constructor and again on every notifyDataSetChanged, defaulting to true when
     * absent. The key is the fixed prefix plus the channel suffix, so each channel keeps its own
     * value. canShowImage consults this flag only when AppState.isUnrestricted() is false.
     */
    private Boolean adStatusImgEnabled;//是否加载图片
    /**
     * The adapter's own list of items; callers' lists are copied in with addAll, so structural
     * changes to a caller's list show up only after setBeans.
     */
    private List<StreamInfoBean> beans = new ArrayList<>();
    /**
     * Picks the ad button label: tx_personal_ad when true, tx_ad when false. It defaults to true
     * when the preference has never been written.
     */
    private boolean privacyEnabled;//隐私政策
    /**
     * Snapshot of streamAd.plat taken at construction. The bind methods use it to pick logos (1
     * shows jrttLogo, 2 shows gdtLogo), while getView reads streamAd.plat live to decide on
     * exposure.
     */
    private final int platform;
    private final ArrayList<Integer> pendingPositions;

    /**
     * Returns the bean itself, so a position outside 0..getCount()-1 throws
     * IndexOutOfBoundsException, just as getBean does.
     */
    @Override
    public Object getItem(int position) {
        return getBean(position);
    }


    /**
     * Copies the list, snapshots the platform and reads both preference flags. A null list or a
     * null streamAd throws here, before any row is drawn.
     */
    public NewsStreamAdapter(Context context, List<StreamInfoBean> list, StreamAd streamAd) {
        this.context = context;
        this.beans.addAll(list);
        this.streamAd = streamAd;
        platform=streamAd.plat;
        Log.d("GdtNewsAdapter","plat = "+platform);
        adStatusImgEnabled = SpUtil.getBoolean(context, "jrttStream", "stream_ad_status_img"
                + ChannelHelper.getInstance().getKeySuffix(context), true);
        Log.d("GdtNewsAdapter", "GdtNewsAdapter = " + beans.size());
        pendingPositions=new ArrayList<>();
        privacyEnabled = SpUtil.getBoolean(context, "app_info", "privacy_setting_status", true);
    }

    /**
     * Replaces all items, re-reads the privacy flag, then notifies. notifyDataSetChanged in turn
     * re-reads the image flag, so both flags are fresh before the list redraws. An empty list
     * leaves getCount at 0.
     */
    public void setBeans(List<StreamInfoBean> list) {
        this.beans.clear();
        this.beans.addAll(list);
        privacyEnabled = SpUtil.getBoolean(context, "app_info", "privacy_setting_status", true);
        notifyDataSetChanged();
        Log.d("GdtNewsAdapter", "setList = " + beans.size());
    }

    /**
     * For use after the privacy preference changes with no new data; the ad button labels switch
     * on the next redraw.
     */
    public void refreshPrivacySetting(){
        privacyEnabled = SpUtil.getBoolean(context, "app_info", "privacy_setting_status", true);
        notifyDataSetChanged();
    }

    /**
     * Overridden so that every refresh, whether from setBeans, refreshPrivacySetting or an outside
     * caller, re-reads the image flag.
     */
    @Override
    public void notifyDataSetChanged() {
        // The read comes before super.notifyDataSetChanged, so the redraw that follows calls
        // canShowImage with the current value.
        adStatusImgEnabled = SpUtil.getBoolean(context, "jrttStream", "stream_ad_status_img"
                + ChannelHelper.getInstance().getKeySuffix(context), true);
        super.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    /**
     * Plain index lookup with no bounds check; callers must pass 0..getCount()-1.
     */
    public StreamInfoBean getBean(int position) {
        return beans.get(position);
    }

    /**
     * 0：临时 1：右图广告 2：大图 3：右图 4：三图 5：大图广告 6：多图广告
     */
    @Override
    public int getItemViewType(int position) {
        // The rules are checked in order and the first match wins, so an ad bean can still land on
        // a news type. Example: an ad with isBigPic true and a non-empty imgUrl at position 4
        // fails the first ad test, matches the second and returns 5, but at position 0 it returns
        // 1. An ad with an empty imgUrl and two images returns 6; one with an empty imgUrl, no
        // images and isBigPic true falls through to 2.
        StreamInfoBean bean = beans.get(position);
        // Temp beans take priority over every other flag, so an item marked temp is always drawn
        // as the placeholder row.
        if (bean.isTemp()) {
            return 0;
        }
        if (bean.isAd() && !bean.isBigPic()&&!TextUtils.isEmpty(bean.getImgUrl())) {
            return 1;
        }
        if(bean.isAd()&&bean.isBigPic()&&!TextUtils.isEmpty(bean.getImgUrl())){
            // The first row never gets the large ad layout; a big-picture ad at position 0 uses
            // the right-image ad layout instead.
            if(position==0){
                return 1;
            }
            return 5;
        }

        // Reached only by ads whose imgUrl is empty. It needs more than one entry in images, which
        // bindThreeAdView relies on when it reads the list without a null check.
        if (bean.isAd() && bean.getImages() != null && bean.getImages().size() > 1) {
            return 6;
        }
        if (bean.isBigPic()) {//大图
            return 2;
        }

        // With exactly one image the result is type 3 (right image). Video items after the first
        // row get the large layout instead; a video at position 0 stays type 3.
        if (bean.getImages() != null && bean.getImages().size() == 1) {
            if (bean.isVideo()) {//视频除首项外显示大图
                if (position == 0) {
                    return 3;
                }
                return 2;
            }
            return 3;
        }

        // Fallback for everything else, including null or empty image lists and non-ad lists of
        // two or more, so bindThreePicView has to cope with a null list.
        return 4;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay one more than the largest type returned above (0 through 6), because the
        // list's view recycler keeps its scrap rows indexed by type.
        return 7;
    }

    @Override
    public long getItemId(int position) {
        // IDs follow position, not item identity, so an ID refers to a different bean after
        // setBeans reorders the data.
        return position;
    }

    /**
     * Finds the type, lets the matching bind method reuse or inflate the row, then attaches ad
     * handling. Example: position 2 with type 5 goes to bindAdSingleView, then gets a click
     * listener, plus an exposure call when plat is 2 or 3.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StreamInfoBean bean = beans.get(position);
        int type = getItemViewType(position);
        Log.d("GdtNewsAdapter", "getView start " + position + ", type = " + type);
        // Recycled rows are made visible before binding, since the bind methods change visibility
        // only on child views, never on the row itself.
        if (convertView != null) {
            convertView.setVisibility(View.VISIBLE);
        }
        switch (type) {
            case 3:
                convertView = bindRightPicView(convertView, bean);
                break;
            case 2:
                convertView = bindLargePicView(convertView, bean);
                break;
            case 4:
                convertView = bindThreePicView(convertView, bean);
                break;
            case 1:
                convertView = bindAdRightView(convertView, bean);
                break;
            case 6:
                convertView = bindThreeAdView(convertView, bean);
                break;
            case 5:
                convertView = bindAdSingleView(convertView, bean);
                break;
            // Placeholder rows return at once and skip both the exposure call and the click
            // listener below.
            case 0:
                return bindTempView(convertView);
            default:
                break;
        }
        // Applies to news rows as well as ads, so every tap on a row other than the placeholder
        // goes to streamAd.clickView with that row's position.
        if (streamAd != null && convertView != null) {
            // Reads streamAd.plat live rather than the platform snapshot. Other plat values get
            // only the click listener.
            if (streamAd.plat == 2 || streamAd.plat == 3) {
                streamAd.expouseView(convertView, position);
            }
            // A fresh listener is made on each bind, so the captured position matches the row's
            // current item after recycling.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from click handling is caught and logged, so a failing click
                    // does not propagate out of the listener.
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
        return convertView;
    }

    /**
     * 多广告
     */
    private View bindThreeAdView(View convertView, StreamInfoBean bean) {

        // Lays out up to three ad images. All three slots and their gdtLogo badges start GONE and
        // are shown one by one, so a slot with no URL, or one that canShowImage rejects, stays
        // hidden. Its placeholder is still set so a recycled ImageView drops the previous row's
        // bitmap. Example: two showable URLs make image1 and image2 visible and leave image3 GONE.
        String title = bean.getTitle();
        List<String> images = bean.getImages();
        ThreeAdHolder holder;
        // Reuses the row only when its tag is a ThreeAdHolder; otherwise it inflates iq5 and
        // stores a new holder as the tag, which is what later reuse checks look for.
        if (convertView != null && convertView.getTag() instanceof ThreeAdHolder) {
            holder = (ThreeAdHolder) convertView.getTag();
        } else {
            convertView = ResUtil.inflate(context, R.layout.iq5);
            holder = createThreeAdHolder(convertView);
            convertView.setTag(holder);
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

        // adButton and jrttLogo may be absent from the layout, hence the null checks; gdtLogo1 to
        // gdtLogo3 are used unchecked and must exist.
        if (holder.adButton != null) {
            holder.adButton.setText(privacyEnabled? R.string.tx_personal_ad:R.string.tx_ad);
        }

        if(holder.jrttLogo != null) {
            if(platform == 1){
                holder.jrttLogo.setVisibility(View.VISIBLE);
            } else {
                holder.jrttLogo.setVisibility(View.GONE);
            }
        }

        // images.size() is called without a null check; this is safe only because type 6 requires
        // more than one image.
        if (images.size() >= 1 && canShowImage(images.get(0))) {
            holder.image1.setVisibility(View.VISIBLE);
            if(platform==2){
                holder.gdtLogo1.setVisibility(View.VISIBLE);
            }
            GlideUtil.setImageDrawable(context, images.get(0), R.drawable.km0, holder.image1, imageLoadListener);
        } else {
            holder.image1.setImageResource(R.drawable.km0);
        }

        if (images.size() >= 2 && canShowImage(images.get(1))) {
            holder.image2.setVisibility(View.VISIBLE);
            if(platform==2){
                holder.gdtLogo2.setVisibility(View.VISIBLE);
            }
            GlideUtil.setImageDrawable(context, images.get(1), R.drawable.km0, holder.image2, imageLoadListener);
        } else {
            holder.image2.setImageResource(R.drawable.km0);
        }
        if (images.size() >= 3 && canShowImage(images.get(2))) {
            holder.image3.setVisibility(View.VISIBLE);
            if(platform==2){
                holder.gdtLogo3.setVisibility(View.VISIBLE);
            }
            GlideUtil.setImageDrawable(context, images.get(2), R.drawable.km0, holder.image3, imageLoadListener);
        } else {
            holder.image3.setImageResource(R.drawable.km0);
        }
        return convertView;
    }

    /**
     * 三图
     */
    private View bindThreePicView(View convertView, StreamInfoBean bean) {
        // Serves type 4, which covers items with no images, so images may be null here. Slots
        // default to INVISIBLE, which keeps their space in the layout, and drop to GONE only when
        // there are no images at all. Example: two showable URLs make image1 and image2 VISIBLE
        // while image3 stays INVISIBLE with the placeholder; a null list makes all three GONE.
        String title = bean.getTitle();
        String source = bean.getSource();
        List<String> images = bean.getImages();
        bean.getCommentNum();
        String publishTime = bean.getPublishTime();
        ThreePicHolder holder;
        if (convertView != null && convertView.getTag() instanceof ThreePicHolder) {
            holder = (ThreePicHolder) convertView.getTag();
        } else {
            convertView = ResUtil.inflate(context, R.layout.pb7);
            holder = createThreePicHolder(convertView);
            convertView.setTag(holder);
        }
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(source)) {
            holder.source.setText(source);
        }
        holder.time.setText(publishTime);
        holder.image1.setVisibility(View.INVISIBLE);
        holder.image2.setVisibility(View.INVISIBLE);
        holder.image3.setVisibility(View.INVISIBLE);

        if (images == null || images.size() == 0) {
            holder.image1.setVisibility(View.GONE);
            holder.image2.setVisibility(View.GONE);
            holder.image3.setVisibility(View.GONE);
        }


        if (images != null && images.size() >= 1 && canShowImage(images.get(0))) {
            holder.image1.setVisibility(View.VISIBLE);
            GlideUtil.setImageDrawable(context, images.get(0), R.drawable.km0, holder.image1, imageLoadListener);
        } else {
            holder.image1.setImageResource(R.drawable.km0);
        }
        if (images != null && images.size() >= 2 && canShowImage(images.get(1))) {
            holder.image2.setVisibility(View.VISIBLE);
            GlideUtil.setImageDrawable(context, images.get(1), R.drawable.km0, holder.image2, imageLoadListener);
        } else {
            holder.image2.setImageResource(R.drawable.km0);
        }
        if (images != null && images.size() >= 3 && canShowImage(images.get(2))) {
            holder.image3.setVisibility(View.VISIBLE);
            GlideUtil.setImageDrawable(context, images.get(2), R.drawable.km0, holder.image3, imageLoadListener);
        } else {
            holder.image3.setImageResource(R.drawable.km0);
        }
        return convertView;
    }

    /**
     * 右图
     */
    private View bindRightPicView(View convertView, StreamInfoBean bean) {
        // Type 3 is only chosen when images holds exactly one entry, which is why images.get(0)
        // needs no null or size check. The layout pk6 is shared with bindAdRightView; the holder
        // class test stops this binder from reusing a row tagged with an AdRightHolder.
        String title = bean.getTitle();
        String source = bean.getSource();
        List<String> images = bean.getImages();
        bean.getCommentNum();
        String publishTime = bean.getPublishTime();
        RightPicHolder holder;
        if (convertView != null && convertView.getTag() instanceof RightPicHolder) {
            holder = (RightPicHolder) convertView.getTag();
        } else {
            convertView = ResUtil.inflate(context, R.layout.pk6);
            holder = createRightPicHolder(convertView);
            convertView.setTag(holder);
        }
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(source)) {
            holder.source.setText(source);
        }
        holder.time.setText(publishTime);

        if (canShowImage(images.get(0))) {
            GlideUtil.setImageDrawable(context, images.get(0), R.drawable.km0, holder.image, imageLoadListener);
        } else {
            holder.image.setImageResource(R.drawable.km0);
        }
        // The play icon is set both ways on every bind, so a recycled row never keeps a stale
        // icon.
        holder.playIcon.setVisibility(bean.isVideo() ? View.VISIBLE : View.GONE);
        return convertView;
    }


    /**
     * 大图
     */
    private View bindLargePicView(View convertView, StreamInfoBean bean) {
        // Type 2 arrives from big-picture items, including ads with no imgUrl and videos after the
        // first row, so the image list may be absent.
        String title = bean.getTitle();
        String source = bean.getSource();
        List<String> images = bean.getImages();
        bean.getCommentNum();
        String publishTime = bean.getPublishTime();
        LargePicHolder holder;
        if (convertView != null && convertView.getTag() instanceof LargePicHolder) {
            holder = (LargePicHolder) convertView.getTag();
        } else {
            convertView = ResUtil.inflate(context, R.layout.pa4);
            holder = createLargePicHolder(convertView);
            convertView.setTag(holder);
        }
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(source)) {
            holder.source.setText(source);
        }
        holder.time.setText(publishTime);
        // A null or empty images list shows the placeholder.
        if (images != null && !images.isEmpty() && canShowImage(images.get(0))) {
            GlideUtil.setImageDrawable(context, images.get(0), R.drawable.km0, holder.image, imageLoadListener);
        } else {
            holder.image.setImageResource(R.drawable.km0);
        }
        holder.playIcon.setVisibility(bean.isVideo() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * 大广告
     */
    private View bindAdSingleView(View convertView, StreamInfoBean bean) {
        // Fills a large ad row from imgUrl rather than the images list. The text prefers desc over
        // title: desc "Try it" with title "Offer" shows "Try it", an empty desc shows "Offer", and
        // both empty clear the field.
        AdHolder holder;
        if (convertView != null && convertView.getTag() instanceof AdHolder) {
            holder = (AdHolder) convertView.getTag();
        } else {
            Log.d("GdtNewsAdapter", "num = " + new Random().nextInt(10));
            convertView = ResUtil.inflate(context, R.layout.ds8);
            holder = createAdHolder(convertView);
            convertView.setTag(holder);
        }

        String desc = bean.getDesc();
        String imgUrl = bean.getImgUrl();
        String title = bean.getTitle();

        if (!TextUtils.isEmpty(desc)) {
            holder.title.setText(desc);
        } else {
            if (!TextUtils.isEmpty(title)) {
                holder.title.setText(title);
            } else {
                holder.title.setText("");
            }
        }

        if (!TextUtils.isEmpty(bean.getSource())) {
            holder.source.setText(bean.getSource());
        } else {
            holder.source.setText("");
        }

        // The button and bottom text are made visible on each bind, and the button label follows
        // privacyEnabled.
        holder.adButton.setVisibility(View.VISIBLE);
        holder.adButton.setText(privacyEnabled? R.string.tx_personal_ad:R.string.tx_ad);
        if (holder.bottomText != null) {
            holder.bottomText.setVisibility(View.VISIBLE);
        }

        // Platform 1 shows only jrttLogo, platform 2 only gdtLogo, and any other value neither.
        if(holder.jrttLogo != null) {
            if(platform == 1){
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


        // Only imgUrl is tested, so an ad whose images list is filled but whose imgUrl is empty
        // shows the placeholder here.
        if (canShowImage(imgUrl)) {
            GlideUtil.setImageDrawable(context, imgUrl, R.drawable.km0, holder.image, imageLoadListener);
        } else {
            holder.image.setImageResource(R.drawable.km0);
        }
        return convertView;
    }


    /**
     * 右广告
     */
    private View bindAdRightView(View convertView, StreamInfoBean bean) {
        // Same filling rules as bindAdSingleView but on the right-image layout pk6; used for type
        // 1, including big-picture ads at position 0.
        AdRightHolder holder;
        if (convertView != null && convertView.getTag() instanceof AdRightHolder) {
            holder = (AdRightHolder) convertView.getTag();
        } else {
            convertView = ResUtil.inflate(context, R.layout.pk6);
            holder = createAdRightHolder(convertView);
            convertView.setTag(holder);
        }

        String desc = bean.getDesc();
        String imgUrl = bean.getImgUrl();
        String title = bean.getTitle();

        if (!TextUtils.isEmpty(desc)) {
            holder.title.setText(desc);
        } else {
            if (!TextUtils.isEmpty(title)) {
                holder.title.setText(title);
            } else {
                holder.title.setText("");
            }
        }

        if (!TextUtils.isEmpty(bean.getSource())) {
            holder.source.setText(bean.getSource());
        } else {
            holder.source.setText("");
        }
        holder.adButton.setVisibility(View.VISIBLE);
        holder.adButton.setText(privacyEnabled? R.string.tx_personal_ad:R.string.tx_ad);
        if (holder.bottomText != null) {
            holder.bottomText.setVisibility(View.VISIBLE);
        }

        if(holder.jrttLogo != null) {
            if(platform == 1){
                holder.jrttLogo.setVisibility(View.VISIBLE);
            } else {
                holder.jrttLogo.setVisibility(View.GONE);
            }
        }

        // gdtLogo is used without a null check, so pk6 must contain iv_gdt_logo whenever it is
        // bound as an ad row.
        if (platform == 2) {
            holder.gdtLogo.setVisibility(View.VISIBLE);
        } else {
            holder.gdtLogo.setVisibility(View.GONE);
        }


        if (canShowImage(imgUrl)) {
            GlideUtil.setImageDrawable(context, imgUrl, R.drawable.km0, holder.image, imageLoadListener);
        } else {
            holder.image.setImageResource(R.drawable.km0);
        }
        return convertView;
    }


    /**
     * Inflates ib9 only when there is no row to reuse. A recycled placeholder row is returned
     * unchanged, since it carries no item data.
     */
    private View bindTempView(View convertView) {
        if (convertView == null) {
            convertView = ResUtil.inflate(context, R.layout.ib9);
            convertView.setTag(createTempHolder(convertView));
            // Stored under the R.id.tempFlag key, which is separate from the plain tag, so the
            // TempHolder set just above is kept.
            convertView.setTag(R.id.tempFlag, "tempView");
        }
        if (convertView != null && convertView.getTag() instanceof TempHolder) {
            TempHolder holder = (TempHolder) convertView.getTag();
        }
        return convertView;
    }


    /**
     * A URL passes when it is non-empty and either AppState.isUnrestricted() is true, or both
     * AppInfoHelper.isImageLoadAllowed and adStatusImgEnabled are true. Example: in restricted
     * mode with loading allowed but the preference off, the result is false and the caller shows
     * km0.
     */
    private boolean canShowImage(String imageUrl) {
        return !TextUtils.isEmpty(imageUrl) &&
                (AppState.isUnrestricted() || (!AppState.isUnrestricted()
                        && AppInfoHelper.isImageLoadAllowed(context) && adStatusImgEnabled));
    }


    /**
     * Each create method runs once per inflated row and its result is kept in the tag, so binding
     * a recycled row needs no findViewById calls.
     */
    private ThreePicHolder createThreePicHolder(View convertView) {
        Log.d("GdtNewsAdapter", "getThreeHolder");
        ThreePicHolder threeHolder = new ThreePicHolder();
        threeHolder.root = convertView.findViewById(R.id.root);
        threeHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
        threeHolder.source = (TextView) convertView.findViewById(R.id.tv_source);

        threeHolder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
        threeHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
        threeHolder.image1 = (ImageView) convertView.findViewById(R.id.iv_1);
        threeHolder.image2 = (ImageView) convertView.findViewById(R.id.iv_2);
        threeHolder.image3 = (ImageView) convertView.findViewById(R.id.iv_3);
        return threeHolder;
    }

    private RightPicHolder createRightPicHolder(View convertView) {
        Log.d("GdtNewsAdapter", "getRightHolder");
        RightPicHolder rightHolder = new RightPicHolder();
        rightHolder.root = convertView.findViewById(R.id.root);
        rightHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
        rightHolder.source = (TextView) convertView.findViewById(R.id.tv_source);

        rightHolder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
        rightHolder.time = (TextView) convertView.findViewById(R.id.tv_time);

        rightHolder.image = (ImageView) convertView.findViewById(R.id.iv_right);
        rightHolder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
        return rightHolder;
    }


    private LargePicHolder createLargePicHolder(View convertView) {
        Log.d("GdtNewsAdapter", "getLargeHolder");
        LargePicHolder largeHolder = new LargePicHolder();
        largeHolder.root = convertView.findViewById(R.id.root);
        largeHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
        largeHolder.source = (TextView) convertView.findViewById(R.id.tv_source);
        largeHolder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
        largeHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
        largeHolder.image = (ImageView) convertView.findViewById(R.id.iv_large);
        largeHolder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
        return largeHolder;
    }


    /**
     * AdRightHolder and AdHolder look up the same IDs, so layouts pk6 and ds8 must both provide
     * them, apart from jrttLogo and bottomText, which the bind methods null-check.
     */
    private AdRightHolder createAdRightHolder(View convertView) {
        Log.d("GdtNewsAdapter", "getAdHolder");
        AdRightHolder adHolder = new AdRightHolder();
        adHolder.root = convertView.findViewById(R.id.root);
        adHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
        adHolder.source = (TextView) convertView.findViewById(R.id.tv_source);
        adHolder.image = (ImageView) convertView.findViewById(R.id.iv_right);
        adHolder.bottomText = convertView.findViewById(R.id.rl_bottom_text);
        adHolder.adButton = (TextView) convertView.findViewById(R.id.ad_but);
        adHolder.gdtLogo = (View) convertView.findViewById(R.id.iv_gdt_logo);
        adHolder.jrttLogo = (ImageView) convertView.findViewById(R.id.iv_jrtt_logo);
        return adHolder;
    }

    private AdHolder createAdHolder(View convertView) {
        Log.d("GdtNewsAdapter", "getAdHolder");
        AdHolder adHolder = new AdHolder();
        adHolder.root = convertView.findViewById(R.id.root);
        adHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
        adHolder.source = (TextView) convertView.findViewById(R.id.tv_source);
        adHolder.image = (ImageView) convertView.findViewById(R.id.iv_right);
        adHolder.bottomText = convertView.findViewById(R.id.rl_bottom_text);
        adHolder.adButton = (TextView) convertView.findViewById(R.id.ad_but);
        adHolder.gdtLogo = (View) convertView.findViewById(R.id.iv_gdt_logo);
        adHolder.jrttLogo = (ImageView) convertView.findViewById(R.id.iv_jrtt_logo);
        return adHolder;
    }


    private TempHolder createTempHolder(View convertView) {
        Log.d("GdtNewsAdapter", "getTempHolder");
        TempHolder tempHolder = new TempHolder();
        tempHolder.root = convertView.findViewById(R.id.root);
        tempHolder.view = convertView.findViewById(R.id.view);
        return tempHolder;
    }

    /**
     * gdtLogo1 to gdtLogo3 pair with image1 to image3 by index, and bindThreeAdView shows each
     * badge only beside a shown image.
     */
    private ThreeAdHolder createThreeAdHolder(View convertView) {
        Log.d("GdtNewsAdapter", "getThreeAdHolder");
        ThreeAdHolder adHolder = new ThreeAdHolder();
        adHolder.root = convertView.findViewById(R.id.root);
        adHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
        adHolder.image1 = (ImageView) convertView.findViewById(R.id.iv_1);
        adHolder.image2 = (ImageView) convertView.findViewById(R.id.iv_2);
        adHolder.image3 = (ImageView) convertView.findViewById(R.id.iv_3);

        adHolder.gdtLogo1 = (ImageView) convertView.findViewById(R.id.iv_gdt_logo1);
        adHolder.gdtLogo2 = (ImageView) convertView.findViewById(R.id.iv_gdt_logo2);
        adHolder.gdtLogo3 = (ImageView) convertView.findViewById(R.id.iv_gdt_logo3);

        adHolder.jrttLogo = (ImageView) convertView.findViewById(R.id.iv_jrtt_logo);
        adHolder.adButton = (TextView) convertView.findViewById(R.id.ad_but);
        return adHolder;
    }

    /**
     * The holder classes are inner, non-static classes, so each instance keeps a reference to this
     * adapter.
     */
    class TempHolder {
        View root;
        View view;
    }


    /**
     * AdHolder and AdRightHolder have the same fields but stay separate classes, so the instanceof
     * tests in the two ad binders can tell their rows apart.
     */
    class AdHolder {
        View root;
        TextView title;
        TextView source;
        ImageView image;
        View bottomText;
        TextView adButton;
        View gdtLogo;
        ImageView jrttLogo;
    }

    class ThreePicHolder {
        View root;
        TextView title;
        TextView source;

        TextView comment;
        TextView time;
        ImageView image1;
        ImageView image2;
        ImageView image3;
    }

    class LargePicHolder {
        View root;
        TextView title;
        TextView source;

        TextView comment;
        TextView time;
        ImageView image;
        ImageView playIcon;
    }

    class RightPicHolder {

        View root;
        TextView title;
        TextView source;

        TextView comment;
        TextView time;
        ImageView image;
        ImageView playIcon;
    }



    class AdRightHolder {
        View root;
        TextView title;
        TextView source;
        ImageView image;
        View bottomText;
        TextView adButton;
        View gdtLogo;
        ImageView jrttLogo;
    }

    class ThreeAdHolder {
         View root;
         TextView title;
         ImageView image1;
         ImageView image2;
         ImageView image3;

         ImageView gdtLogo1;
         ImageView gdtLogo2;
         ImageView gdtLogo3;

         ImageView jrttLogo;
         TextView adButton;
    }

    /**
     * One listener is shared by every GlideUtil.setImageDrawable call in this adapter and lives as
     * long as the adapter.
     */
    private GlideUtil.ImageLoadListener imageLoadListener = new GlideUtil.ImageLoadListener() {
        // Each call on the list is synchronized through Collections.synchronizedList; every
        // distinct URI is added once.
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap records nothing, so only images that actually loaded enter the list.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    displayedImages.add(imageUri);
                }
            }
        }
    };

}
