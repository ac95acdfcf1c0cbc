/*
 * A banner carousel built on a ViewPager that cycles banner items endlessly and shows one dot per
 * item. A private Handler drives it: message 0 advances a page, message 1 drains the queued items,
 * and message 2 jumps back to the first item. With two or more items the adapter adds a padding
 * page at each end. When a scroll settles on a padding page, the page listener jumps silently to
 * the matching real page and schedules the next advance. New items go in directly when the pager
 * is idle and are queued otherwise. Per-slide timing comes from the "adSwitcher" preferences and
 * the DurationConfig table.
 */
package com.mibelor.maid.main.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibelor.maid.main.ConfigBridge;
import com.mibelor.maid.main.DurationConfig;
import com.mibelor.maid.main.ViewCapture;
import com.galtenor.kxqp.avds.InitFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BannerCarousel extends RelativeLayout {

    private Context context;

    private SharedPreferences prefs;

    private CarouselAdapter adapter;

    public ViewPager viewPager;

    private PageChangeListener pageListener;

    private LinearLayout indicatorLayout;

    public ChangeListener changeListener;

    /**
     * Fallback slide time in milliseconds; addAd and addItem overwrite it from the "scti"
     * preference, which is read in seconds and multiplied by 1000.
     */
    public long slideDuration = 5000;

    /**
     * Gate for scheduleNext: only one advance message is pending at a time; it is reopened when
     * message 0 fires or stopAutoPlay runs.
     */
    public boolean scheduleReady = true;

    /**
     * Set once addItem has picked an item to show first; while set, the delayed message 2 leaves
     * the current page alone.
     */
    public boolean hasPendingAd = false;

    private ViewPager.OnPageChangeListener pagerChangeListener;

    /**
     * Mirrors the last ViewPager scroll state so that addAd inserts only while the pager is idle.
     */
    int scrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Time of the last insertion, or -1 before any; both addAd and the idle handler compare it
     * against slideDuration before draining queued items.
     */
    long lastUpdateTime = -1;

    private boolean autoPlayEnabled = true;

    private boolean recreateAdapter = false;

    private boolean ignoreTouch;

    private boolean firstLoad = true;

    /**
     * Position in the DurationConfig.durations table; it advances once per auto-advance that
     * leaves a non-share page.
     */
    private int rotationIndex = 0;

    private CarouselConfig carouselUtil = new CarouselConfig();

    /**
     * Items that arrived while the pager was scrolling; flushPendingAds drains them in one batch.
     */
    private ArrayList<BannerItem> pendingAds = new ArrayList<BannerItem>(1);

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 advances the page, message 1 drains queued items when auto-scroll is off,
            // and message 2 returns to the first item after the first-load delay.
            switch (msg.what) {
                case 0:
                    if (autoPlayEnabled) {
                        scheduleReady = true;
                        // Drops any duplicate advance message so that the pager moves only one
                        // page per timer.
                        this.removeMessages(0);
                        if (viewPager != null && adapter != null
                                && adapter.hasMinimumPages()) {
                            if (!isShareAdCurrent()) {
                                //如果不是分享广告pager，则需要+1，保证循环时间指数按照时间表
                                rotationIndex = (rotationIndex + 1) % getRealDurationCountExcudeShare();
                            }//分享的广告当前不+1
                            // Snapshots the current edge view before moving, so that a two-item
                            // carousel can show it on a padding page.
                            adapter.cacheEdgeSnapshot();
                            // Moves forward by one pager position with wrap; for example, with 3
                            // items the count is 5, and position 4 is a padding page that the idle
                            // handler then swaps for position 1.
                            viewPager.setCurrentItem(
                                    (viewPager.getCurrentItem() + 1)
                                            % adapter.getCount(), true);
                        }
                    }
                    break;
                case 1: {
                    this.removeMessages(1);
                    if (!canAutoScroll()) {
                        flushPendingAds();
                    }
                }
                break;
                case 2:
                    if (!hasPendingAd) {
                        setPage(0, false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picks the delay for the current slide: a share page, or an empty adapter, uses
     * slideDuration; otherwise durations[rotationIndex % n] is used, where n is the non-share item
     * count capped to the table length.
     */
    public long getPlayDuration() {
        if (!isShareAdCurrent() && adapter != null && adapter.getItemCount() > 0) {
            int currCount = getRealDurationCountExcudeShare();
            if (currCount > 0) {
                int index = rotationIndex % currCount;
                return DurationConfig.durations[index];
            } else {
                return slideDuration;
            }
        } else {
            return slideDuration;
        }
    }

    /**
     * Counts the items that take part in timing: it drops one share item, caps the count at the
     * table length and never returns less than 1, so it is safe as a modulus and an index bound.
     */
    private int getRealDurationCountExcudeShare() {
        int currCount = adapter.getCountExcludingShare();
        if (currCount > DurationConfig.durations.length) {
            currCount = DurationConfig.durations.length;
        }
        currCount = currCount <= 1 ? 1 : currCount;
        return currCount;
    }

    /**
     * An item counts as the share ad when its tag 0 equals the app string resource "ic_share"; the
     * resource is looked up by name, and if it is missing nothing matches.
     */
    private boolean containsShareAd(BannerItem item) {
        if (adapter != null && item != null && item.tags != null && item.tags.size() > 0) {
            SparseArray<Object> tags = item.tags;
            int resId = context.getResources().getIdentifier("ic_share", "string", context.getPackageName());
            if (resId > 0) {
                String content = context.getResources().getString(resId);
                Object o = tags.get(0);
                if (o != null && o.toString().equals(content)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isShareAdCurrent() {
        return containsShareAd(getItem(getCurrentItem(), false));
    }

    public BannerCarousel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Cancels every pending message: advance, drain and the first-load reset.
     */
    public void clearMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Consumes all touches while flushPendingAds is adding items, so that a drag cannot start
        // mid-update.
        if (ignoreTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending advance so that the handler stops moving a detached pager.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    public BannerCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
        // On API 11 and later the preferences are opened in multi-process mode, so values written
        // by other processes can be seen.
        prefs = context.getSharedPreferences("adSwitcher",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        InitFactory.getPref("bl", 0);
    }

    /**
     * Builds the children in code: a full-width pager, and a bottom-centred dot row above it, with
     * an empty adapter and the internal page listener attached.
     */
    public void initViews(Context context) {
        viewPager = new ViewPager(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(viewPager, params);
        indicatorLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(indicatorLayout, indicatorParams);
        adapter = new CarouselAdapter(new ArrayList<BannerItem>(3));
        viewPager.setAdapter(adapter);
        pageListener = new PageChangeListener();
        viewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Returns the raw pager position, padding pages included, or -1 before the pager exists.
     */
    public int getCurrentItem() {
        if (viewPager == null) {
            return -1;
        }
        return viewPager.getCurrentItem();
    }

    /**
     * Takes a real list index and selects it without animation; setPage turns it into a pager
     * position, and the matching dot is lit.
     */
    public void setCurrentItem(BannerItem item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        int index = adapter.items.indexOf(item);
        if (index >= 0) {
            setPage(index, false);
            updateIndicator(index, true);
        }
    }

    /**
     * When fake is false, index is a pager position and is first mapped to a list index; the
     * modulo then keeps any index within the list.
     */
    public BannerItem getItem(int index, boolean fake) {
        if (viewPager == null || adapter == null || adapter.items.isEmpty()) {
            return null;
        } else {
            if (!fake) {
                index = adapter.getRealIndex(index);
            }
            int i = index % adapter.getItemCount();

            return adapter.items.get(i);
        }
    }

    public int getCount() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getItemCount();
    }

    /**
     * Returns 1 if the item is already present (the pages are only refreshed), the result of
     * addAdInternal if it is inserted now, 2 if it was newly queued, or 3 if it was already
     * queued.
     */
    public int addAd(BannerItem item) {
        final String model = InitFactory.getPref("bl", item.type);
        int auto_duration = prefs.getInt(model + "scti", (int) slideDuration / 1000) * 1000;
        slideDuration = auto_duration;
        // pending is false only when the last insertion happened within one slide time and the
        // carousel can auto-scroll; in every other case a recreating adapter may still insert at
        // once.
        boolean pending = !(System.currentTimeMillis() - lastUpdateTime <= slideDuration &&
                BannerCarousel.this.canAutoScroll());
        if (adapter != null && adapter.containsItem(item)) {
            adapter.notifyDataSetChanged();
            if (pageListener != null) {
                // Re-sends the selection so that the outside listener sees the refreshed page.
                pageListener.onPageSelected(getCurrentItem());
            }
            return 1;
        } else if (scrollState == ViewPager.SCROLL_STATE_IDLE
                && (!recreateAdapter || pending)) {
            return addAdInternal(item);
        } else {
            if (!pendingAds.contains(item)) {
                pendingAds.add(item);
                if (!canAutoScroll()) {
                    // Without auto-scroll no idle callback will drain the queue, so a delayed
                    // message 1 drains it after half a slide time.
                    handler.sendEmptyMessageDelayed(1, slideDuration / 2);
                }
                return 2;
            } else {
                return 3;
            }
        }
    }

    /**
     * Adds a batch: in recreate mode every item goes into one fresh copy that is set on the pager
     * once; otherwise each item goes through addAdInternal. The listener is notified and the
     * insertion time is stamped.
     */
    private synchronized int addAds(List<BannerItem> items) {
        if (recreateAdapter) {
            CarouselAdapter oldAdapter = adapter;
            adapter = adapter.copy();
            for (int i = 0; i < items.size(); i++) {
                adapter.addItem(items.get(i));
            }
            viewPager.setAdapter(adapter);
            // The copy cloned the list, so clearing the old adapter's list leaves the new one
            // intact.
            oldAdapter.items.clear();
        } else {
            for (int i = 0; i < items.size(); i++) {
                addAdInternal(items.get(i));
            }
            // Empties the caller's list; flushPendingAds passes pendingAds here.
            items.clear();
        }

        if (changeListener != null) {
            changeListener.onDataChanged();
        }

        lastUpdateTime = System.currentTimeMillis();

        return 1;
    }

    /**
     * Empties the items, the snapshot cache and the dots, then rebuilds the pages; any exception
     * is printed and not thrown.
     */
    public void clearAll() {
        try {

            if (adapter != null) {
                adapter.items.clear();
                adapter.viewCache.clear();
                if (indicatorLayout != null) {
                    indicatorLayout.removeAllViews();
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the share-tagged item (the last one if several match) and reduces the carousel to that
     * single item. If none matches, nothing changes.
     */
    public void keepOnlyShareAd() {
        try {
            if (adapter != null) {
                BannerItem item = null;
                for (BannerItem element : adapter.items) {
                    if (element == null) {
                        continue;
                    }
                    SparseArray<Object> tags = element.tags;
                    if (tags != null) {
                        int resId = context.getResources().getIdentifier("ic_share", "string", context.getPackageName());
                        if (resId > 0) {
                            final String content = context.getResources().getString(resId);
                            if (tags.size() > 0) {
                                final Object tag = tags.get(0);
                                if (tag != null && tag.toString().equals(content)) {
                                    item = element;
                                }
                            }
                        }
                    }
                }
                if (item != null) {
                    adapter.items.clear();
                    adapter.viewCache.clear();

                    adapter.items.add(item);
                    if (indicatorLayout != null) {
                        indicatorLayout.removeAllViews();
                    }

                    adapter.notifyDataSetChanged();
                    requestLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when some item has type 1 and a positive ad source. It then removes the first
     * share-tagged item, its snapshot and the first dot, and returns right after the removal so
     * that iteration does not go on over the changed list.
     */
    public void removeShareAd() {
        try {
            if (adapter != null) {
                boolean containsSharAd = false;
                for (BannerItem element : adapter.items) {
                    if (element == null) {
                        continue;
                    }
                    if (element.type == 1 && element.getAd_source() > 0) {
                        containsSharAd = true;
                    }
                }
                if (!containsSharAd) {
                    return;
                }
                for (BannerItem element : adapter.items) {
                    if (element == null) {
                        continue;
                    }
                    SparseArray<Object> tags = element.tags;
                    if (tags != null) {
                        int resId = context.getResources().getIdentifier("ic_share", "string", context.getPackageName());
                        if (resId > 0) {
                            final String content = context.getResources().getString(resId);
                            if (tags.size() > 0) {
                                final Object tag = tags.get(0);
                                if (tag != null && tag.toString().equals(content)) {
                                    adapter.items.remove(element);
                                    adapter.viewCache.remove(element.view);
                                    if (indicatorLayout != null) {
                                        indicatorLayout.removeView(indicatorLayout.getChildAt(0));
                                    }
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the adapter, detaches it from the pager and removes both child views; the carousel
     * needs initViews again before reuse.
     */
    public void release() {
        try {
            if (adapter != null && adapter.items != null) {
                adapter.items.clear();
                adapter.viewCache.clear();
                if (indicatorLayout != null) {
                    indicatorLayout.removeAllViews();
                }
                viewPager.setAdapter(null);
                removeView(indicatorLayout);
                removeView(viewPager);
                requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasMultiplePages() {
        return adapter.items.size() > 1;
    }

    /**
     * Returns 1 in recreate mode, -2 when there is no adapter, and otherwise addItem's result: 0
     * if inserted, -1 if already present.
     */
    private synchronized int addAdInternal(BannerItem item) {
        int ret;
        if (recreateAdapter) {
            adapter = adapter.copy();
            adapter.addItem(item);
            viewPager.setAdapter(adapter);
            ret = 1;
        } else {
            ret = adapter == null ? -2 : adapter.addItem(item);
        }

        if (changeListener != null) {
            changeListener.onDataChanged();
        }

        lastUpdateTime = System.currentTimeMillis();

        return ret;
    }

    /**
     * Turns a list index into a pager position: with padding pages real items start at position 1,
     * so 0 becomes 1 and the last index wraps to position count-1 modulo count.
     */
    public int setPage(int page, boolean smoothScroll) {
        if (adapter.hasMinimumPages()) {
            page++;
            page %= adapter.getCount();
        }

        viewPager.setCurrentItem(page, smoothScroll);
        adapter.cacheEdgeSnapshot();

        return page;
    }

    public void setPagerChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pagerChangeListener = listener;
    }

    /**
     * Forwards pager events to the outside listener, reporting positions as list indexes. While
     * enabled is false, the selection caused by a silent jump is swallowed, and that swallowed
     * call turns forwarding back on.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        String shareText;

        boolean enabled = true;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (enabled && BannerCarousel.this.pagerChangeListener != null) {
                BannerCarousel.this.pagerChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            position = mapPosition(position);

            if (enabled && BannerCarousel.this.pagerChangeListener != null) {
                BannerCarousel.this.pagerChangeListener.onPageSelected(position);
            } else if (!enabled) {
                enabled = true;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored first so that addAd sees the new state even if later steps throw.
            scrollState = state;

            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    adapter.cacheEdgeSnapshot();
                    int cursor = viewPager.getCurrentItem();
                    // Drains queued items only once a full slide time has passed since the last
                    // insertion, which spaces out page rebuilds.
                    if (System.currentTimeMillis() - lastUpdateTime >= slideDuration) {
                        flushPendingAds();
                    }
                    if (canAutoScroll()) {
                        // Jump silently from the padding pages to the matching real page
                        if (cursor == 0) {
                            enabled = false;
                            cursor = adapter.getItemCount();
                            viewPager.setCurrentItem(adapter.getItemCount(), false);
                        } else if (cursor == adapter.getCount() - 1) {
                            enabled = false;
                            viewPager.setCurrentItem(1, false);
                            cursor = 1;
                        }
                        long schedule = getPlayDuration();
                        // Only real pages are checked for the share tag; a share page is shown for
                        // 3000 ms instead of its table duration.
                        if (cursor < adapter.getItemCount() + 1) {
                            BannerItem item = BannerCarousel.this.getItem(cursor, false);
                            if (item != null && item.tags != null && item.tags.size() > 0) {
                                if (shareText == null) {
                                    int resId = context.getResources().getIdentifier("ic_share", "string", context.getPackageName());
                                    if (resId != 0) {
                                        shareText = context.getResources().getString(resId);
                                    } else {
                                        shareText = "";
                                    }
                                }
                                // Tag 0 is cast to String here, whereas containsShareAd compares
                                // it with toString.
                                String tag = (String) item.tags.get(0);
                                if (shareText != null && shareText.equals(tag)) {
                                    schedule = 3000;
                                }
                            }
                        }
                        scheduleNext(schedule, "SCROLL_STATE_IDLE");
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // A user drag cancels the timer; the next idle state reschedules it.
                    stopAutoPlay();
                    break;
                default:
                    break;
            }

            if (enabled && BannerCarousel.this.pagerChangeListener != null) {
                BannerCarousel.this.pagerChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private int mapPosition(int page) {
        return updateIndicator(page, false);
    }

    /**
     * Lights the dot at the item's list index and dims the others. When fake is false the input is
     * a pager position and is mapped first; the list index is returned.
     */
    public int updateIndicator(int currentItem, boolean fake) {
        final int indicatorCount = adapter.getItemCount();
        if (adapter != null && !fake) {
            currentItem = adapter.getRealIndex(currentItem);
        }
        for (int i = 0; i < indicatorCount; i++) {
            ImageView bi = (ImageView) indicatorLayout.getChildAt(i);
            if (bi == null) {
                continue;
            }
            if (currentItem == i) {
                bi.setEnabled(true);
            } else {
                bi.setEnabled(false);
            }
        }
        return currentItem;
    }

    /**
     * A zero delay schedules nothing. While an advance is already pending, the call is ignored, so
     * repeated calls do not shorten the current slide.
     */
    public void scheduleNext(long slideDuration, Object obj) {
        if (slideDuration == 0) {
            return;
        }
        if (scheduleReady) {
            scheduleReady = false;
            handler.removeMessages(0);
            Message message = handler.obtainMessage(0);
            message.obj = obj;
            autoPlayEnabled = true;
            handler.sendMessageDelayed(message, slideDuration);
        }
    }

    /**
     * 换页时应该暂停轮播
     */
    public void stopAutoPlay() {
        // Reset along with the gate, so that the next scheduleNext call can queue a fresh advance.
        autoPlayEnabled = false;

        scheduleReady = true;
        handler.removeMessages(0);
    }

    /**
     * True once there are enough items for padding pages, which is at least 2.
     */
    public boolean canAutoScroll() {
        return adapter != null && adapter.hasMinimumPages();
    }

    public void setPaused(boolean b) {
    }

    /**
     * Drains the queue while touches are blocked. addAds empties pendingAds in direct mode; the
     * clear after it also empties the queue in recreate mode.
     */
    private synchronized void flushPendingAds() {
        if (!pendingAds.isEmpty()) {
            ignoreTouch = true;
            synchronized (pendingAds) {
                BannerItem current = getItem(viewPager.getCurrentItem(), false);
                addAds(pendingAds);
                pendingAds.clear();
            }
            ignoreTouch = false;
        }
    }

    public interface ChangeListener {
        void onDataChanged();
    }

    /**
     * Pages the shared item list, adding a wraparound page at each end once there are pageLimit
     * items. It keeps bitmap snapshots for the case where a single view would have to appear
     * twice.
     */
    public class CarouselAdapter extends PagerAdapter {
        /**
         * Item count from which padding pages exist; copy carries it over.
         */
        private int pageLimit = 2;

        /**
         * Maps an item's live view to an ImageView snapshot of it, which is used on padding pages
         * when there are only two items.
         */
        public Map<View, View> viewCache = new LinkedHashMap<View, View>(2);

        private ArrayList<BannerItem> items;

        public CarouselAdapter(ArrayList<BannerItem> Element) {
            this.items = (ArrayList<BannerItem>) Element.clone();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return this.copy();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // After each rebuild with at least two items, a share ad is dropped when the config is
            // enabled. removeShareAd itself calls this method again, but only one item goes per
            // removal.
            if (getCarouseUtil().enabled) {
                if (getCount() > 1) {
                    removeShareAd();
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page on each change, so inserted items
            // and swapped snapshots appear at once.
            return POSITION_NONE;
        }

        // With enough items, one padding page is added on each side for endless scrolling
        @Override
        public int getCount() {
            if (items.size() < pageLimit) {
                return items.size();
            } else
                return items.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With padding pages the views stay in the container; instantiateItem detaches a view
            // from any parent before adding it, so reuse does not throw.
            if (items.size() < pageLimit) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // With two items the count is 4: positions 0 and 2 both map to item 1, and 1 and 3 to
            // item 0, so an edge page takes the cached snapshot when one exists.
            View v = items.get(getRealIndex(position)).view;
            int count = getItemCount();
            int total = getCount();

            // With two items the padding pages show a snapshot, since a view has only one parent
            if (count == 2 && total != count) {
                if (hasMinimumPages() && (position == 0 || position == total - 1) && (viewCache.get(v) != null)) {
                    v = viewCache.get(v);
                }
            }
            // A view can have only one parent, so it is moved out of wherever it sits before it is
            // added here.
            if (v != null && v.getParent() != null) {
                ViewGroup vp = (ViewGroup) v.getParent();
                vp.removeView(v);
            }

            collection.addView(v);

            return v;
        }

        /**
         * Works only for one or two items: it captures the current item's view as a bitmap if that
         * item is first or last and has no snapshot yet. Once two snapshots exist, the pages are
         * rebuilt so that the edges use them.
         */
        private void cacheEdgeSnapshot() {
            if (items.size() >= 1 && items.size() <= 2) {
                BannerItem item = BannerCarousel.this.getItem(BannerCarousel.this.getCurrentItem(), false);
                int index = items.indexOf(item);
                if ((index == 0 || index != -1 && items.size() - 1 == index) && viewCache.get(item.view) == null) {
                    Bitmap bitmap = ViewCapture.capture(item.view);
                    if (bitmap != null) {
                        ImageView iv = new ImageView(context);
                        ConfigBridge.applyImage(iv, new BitmapDrawable(context.getResources(), bitmap), "next");
                        viewCache.put(item.view, iv);
                        if (viewCache.size() >= 2 && pageLimit == 2) {
                            this.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        public boolean hasMinimumPages() {
            return items.size() >= pageLimit;
        }

        public int getItemCount() {
            return items.size();
        }

        /**
         * Subtracts at most one, even if several items are share-tagged.
         */
        public int getCountExcludingShare() {
            for (int i = 0; i < items.size(); i++) {
                final BannerItem item = items.get(i);
                if (BannerCarousel.this.containsShareAd(item)) {
                    return items.size() - 1;
                }
            }
            return items.size();
        }

        /**
         * Inserts an item in the slot chosen by indexFor and adds a dot. It may pick an item to
         * show first and may start auto-advance. Returns 0 when the item was added and -1 when it
         * was already there.
         */
        public int addItem(BannerItem item) {
            SharedPreferences statistics = context.getSharedPreferences("statistics",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            SharedPreferences prefs = context.getSharedPreferences("adSwitcher",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            // With no stored time, diff is 0, so the item counts as arriving inside the minimum
            // show interval.
            long last = statistics.getLong("BannerLastTime", System.currentTimeMillis());
            long diff = System.currentTimeMillis() - last;
            long min_show_interval = prefs.getLong("bdBannerDelayTime", 1000L);

            // Runs once, on the first add to a non-empty list. For example, an interval of 1000 ms
            // and a diff of 300 ms send message 2 after 700 ms.
            if (firstLoad && items.size() > 0) {
                firstLoad = false;
                final long delay = min_show_interval - diff;
                if (delay > 0) {
                    handler.sendEmptyMessageDelayed(2, delay);
                }
            }
            boolean showShare, showAd;
            // Inside the interval only type-1 items qualify as the first item to show; after it,
            // any item qualifies.
            if (diff < min_show_interval) {
                showShare = item.type == 1;
                showAd = false;
            } else {
                showShare = false;
                showAd = true;
            }
            BannerItem currItem = getItem(viewPager.getCurrentItem(), false);
            // A first item is chosen only while the current item has ad source -1 and none has
            // been chosen. Source 3 needs type 1, and other sources need showShare or showAd.
            if (!BannerCarousel.this.hasPendingAd
                    && currItem != null
                    && currItem.getAd_source() == -1) {
                if (item.getAd_source() == 3) {
                    if (item.type == 1) {
                        BannerCarousel.this.hasPendingAd = true;
                        currItem = item;
                    }
                } else if (item.getAd_source() != 3 && showShare) {
                    BannerCarousel.this.hasPendingAd = true;
                    currItem = item;
                } else if (item.getAd_source() != 3 && showAd) {
                    BannerCarousel.this.hasPendingAd = true;
                    currItem = item;
                }
            }

            if (items.size() > 0) {
                cacheEdgeSnapshot();
            }

            final String model = InitFactory.getPref("bl", item.type);
            BannerCarousel.this.slideDuration = BannerCarousel.this.prefs.getInt(model + "scti", (int) BannerCarousel.this.slideDuration / 1000) * 1000;
            int index = item.indexFor(items);

            if (!containsItem(item)) {
                items.add(index, item);

                if (indicatorLayout != null) {
                    indicatorLayout.addView(createIndicator(item.view.getContext()));
                    // A single dot is hidden; it shows again once a second item arrives.
                    if (indicatorLayout.getChildCount() == 1) {
                        indicatorLayout.setVisibility(View.GONE);
                    } else {
                        indicatorLayout.setVisibility(View.VISIBLE);
                    }
                }

                notifyDataSetChanged();

                // Selects the chosen item, or else the one that was current before the insert;
                // null or missing items are ignored.
                BannerCarousel.this.setCurrentItem(currItem);

                if (this.hasMinimumPages()) {
                    BannerCarousel.this.scheduleNext(BannerCarousel.this.getPlayDuration(), "addCarouselement");
                }

                return 0;
            }
            notifyDataSetChanged();

            return -1;
        }

        // Maps a pager position (with padding pages) to the index in the item list
        public int getRealIndex(int cursor) {
            // Shifts by one for the leading padding page. With 3 items, positions 0 to 4 map to 2,
            // 0, 1, 2, 0.
            if (this.hasMinimumPages()) {
                int len = getItemCount();
                cursor = (cursor + len - 1) % len;
            }
            return cursor;
        }

        /**
         * Builds an unselected dot with a 24-pixel left margin and a background looked up by the
         * name "img_indicater_select"; updateIndicator toggles its enabled state to show
         * selection.
         */
        private ImageView createIndicator(Context context) {
            ImageView i = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(24, 0, 0, 0);
            i.setLayoutParams(layoutParams);

            int resId = context.getResources().getIdentifier("img_indicater_select", "drawable", context.getPackageName());
            if (resId > 0) {
                i.setBackgroundResource(resId);
            }
            i.setEnabled(false);
            return i;
        }

        public boolean containsItem(BannerItem item) {
            return items.contains(item);
        }

        /**
         * The new adapter gets a copy of the list and the same pageLimit, but an empty snapshot
         * cache.
         */
        public CarouselAdapter copy() {
            CarouselAdapter carouselAdapter = new CarouselAdapter(items);
            carouselAdapter.pageLimit = pageLimit;
            return carouselAdapter;
        }
    }

    public CarouselConfig getCarouseUtil() {
        return carouselUtil;
    }

}
