package com.mibelor.maid.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner carousel: one page per {@link BannerItem}, turned every play duration while auto
 * scroll is on.
 */
public class BannerPager extends RelativeLayout {
    private static final String TAG = "BannerPager";
    private static final long DEFAULT_DURATION = 5000;

    public interface UpdateListener {
        void update();
    }

    public static class CarouseUtil {
        public boolean autoScroll;
    }

    public UpdateListener updateListener;

    private final List<BannerItem> items = new ArrayList<>();
    private final CarouseUtil carouseUtil = new CarouseUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            playing = false;
            if (carouseUtil.autoScroll && items.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % items.size(), true);
                schedule(getPlayDuration());
            }
        }
    };

    private ViewPager viewPager;
    private final BannerAdapter adapter = new BannerAdapter();
    private boolean playing;

    public BannerPager(Context context) {
        this(context, null);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public CarouseUtil getCarouseUtil() {
        return carouseUtil;
    }

    public void setPagerChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    public int getCount() {
        return items.size();
    }

    public int getCurrentItem() {
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    /** index is a pager position, or with real set an item index; both wrap around the items. */
    public BannerItem getItem(int index, boolean real) {
        if (items.isEmpty() || index < 0) {
            return null;
        }
        return items.get(index % items.size());
    }

    public void addItem(BannerItem item) {
        if (item == null || items.contains(item)) {
            return;
        }
        items.add(item);
        adapter.notifyDataSetChanged();
        if (items.size() == 1 && updateListener != null) {
            updateListener.update();
        }
        if (carouseUtil.autoScroll && !playing) {
            schedule(getPlayDuration());
        }
    }

    /** Shows the item's page, adding it first when the pager does not hold it yet. */
    public void bind(BannerItem item) {
        addItem(item);
        int index = items.indexOf(item);
        if (viewPager != null && index >= 0) {
            viewPager.setCurrentItem(index, false);
        }
    }

    public void addBanner(BannerItem item) {
        addItem(item);
        carouseUtil.autoScroll = true;
        if (!playing) {
            schedule(getPlayDuration());
        }
    }

    public void setAutoScroll(boolean autoScroll) {
        carouseUtil.autoScroll = autoScroll;
        if (autoScroll) {
            schedule(getPlayDuration());
        } else {
            stopCarousel();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getPlayDuration() {
        return DEFAULT_DURATION;
    }

    /** Goes on turning pages after the given delay. */
    public void reportProgress(long delay, String from) {
        Log.d(TAG, "reportProgress: " + delay + ", " + from);
        schedule(delay);
    }

    public void pause() {
        handler.removeCallbacks(nextPage);
        playing = false;
    }

    public void stopCarousel() {
        pause();
    }

    public void reset() {
        stopCarousel();
        if (viewPager != null && !items.isEmpty()) {
            viewPager.setCurrentItem(0, false);
        }
        if (carouseUtil.autoScroll) {
            schedule(getPlayDuration());
        }
    }

    public boolean isContainAd() {
        for (BannerItem item : items) {
            if (item.nativeAd != null || item.nativeAvd != null) {
                return true;
            }
        }
        return false;
    }

    public void clearItems() {
        stopCarousel();
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public void release() {
        stopCarousel();
        if (viewPager != null) {
            viewPager.setAdapter(null);
            removeView(viewPager);
            viewPager = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCarousel();
        super.onDetachedFromWindow();
    }

    private void schedule(long delay) {
        handler.removeCallbacks(nextPage);
        if (viewPager != null && items.size() > 1) {
            playing = true;
            handler.postDelayed(nextPage, Math.max(delay, 0));
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BannerItem item = items.get(position);
            View view = item.view != null ? item.view : item.adView;
            if (view == null) {
                view = new View(container.getContext());
            }
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
