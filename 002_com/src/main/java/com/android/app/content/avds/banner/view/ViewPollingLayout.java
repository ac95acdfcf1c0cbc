/*
 * Shows a horizontally paging carousel of caller-supplied views with a row of indicator dots and
 * optional timed auto-advance. setViews hands the list to the inner adapter. When there is more
 * than one view, the adapter builds one dot per view and wraps the list with bitmap snapshots of
 * the last and first views, so paging can loop. The listener registered in init watches for
 * landings on either snapshot and, after 300 ms, jumps without animation to the matching real
 * page. On real pages it updates the dots, which also schedules the next advance through the
 * main-thread handler.
 */
package com.android.app.content.avds.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseLongArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.maid.R;
import com.mibelor.maid.main.DensityUtils;
import com.mibelor.maid.ad.ItemViewHolder;
import com.mibelor.maid.main.ad.BaseViewAdapter;
import com.mibelor.maid.main.ViewBitmapUtils;
import com.galtenor.kxqp.util.ImageViewUtil;
import com.galtenor.kxqp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPollingLayout extends RelativeLayout {

    /**
     * Background resource for each dot. It is read only when the adapter builds dots, so it must
     * be set before setViews to take effect.
     */
    private int dotDrawableId;
    private Context context;
    private LinearLayout dotLayout;
    private ViewPager2 viewPager;
    private PollingAdapter adapter;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * Auto-advance delay in milliseconds, keyed by real item index (the dot index). A missing key
     * reads as 0, which schedules no advance.
     */
    private final SparseLongArray delays = new SparseLongArray();

    /**
     * Runs on the main looper because it moves the pager. Message 7 carries, in arg1, the page it
     * was scheduled from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 7) {
                // Drops any other queued advance so that only this one acts.
                handler.removeMessages(7);
                if (adapter != null) {
                    List<View> items = adapter.getItems();
                    if (items != null) {
                        // The size includes both snapshots. With 3 real views there are 5 pages,
                        // so from page 3 it moves to page 4, the first-view snapshot, which the
                        // selection listener then redirects to page 1.
                        viewPager.setCurrentItem((msg.arg1 + 1) % items.size());
                    }
                }
            }
        }
    };

    public ViewPager2 getViewPager2() {
        return viewPager;
    }

    public LinearLayout getDotLayout() {
        return dotLayout;
    }

    public ViewPollingLayout(Context context) {
        this(context, null);
    }

    public ViewPollingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPollingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dotLayout = new LinearLayout(context);
        LayoutParams dotLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The dot row sits 5 dp above the bottom edge, centered. It is added after the pager, so
        // it draws on top of it.
        dotLayoutParams.bottomMargin = DensityUtils.dpToPx(context, 5.0F);
        dotLayout.setLayoutParams(dotLayoutParams);
        addView(dotLayout);

        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Starts empty; setViews supplies the real content.
        adapter = new PollingAdapter(context, R.layout.zm3, new ArrayList<>());
        viewPager.setAdapter(adapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            // Page held when a drag began, or -1 when no drag is pending.
            int lastSelected = -1;

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    // A user drag cancels the pending auto-advance.
                    handler.removeMessages(7);
                    lastSelected = viewPager.getCurrentItem();
                } else if (state == ViewPager2.SCROLL_STATE_IDLE
                        && lastSelected != -1 && lastSelected == viewPager.getCurrentItem()) {
                    // The drag settled back on the page it started from. Re-running the selection
                    // handler re-arms the auto-advance timer that was cancelled when the drag
                    // began.
                    onPageSelected(lastSelected);
                    lastSelected = -1;
                }

                if (pageChangeCallback != null) {
                    pageChangeCallback.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeCallback != null) {
                    pageChangeCallback.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                List<View> items = adapter.getItems();
                // Fewer than 4 pages means no snapshots were added (one view or none), so there is
                // nothing to loop or mark.
                if (items == null || items.size() < 4) {
                    return;
                }
                int realCount = items.size();
                // Here realCount counts the snapshots too. For [C', A, B, C, A'], page 4 jumps to
                // page 1 and page 0 jumps to page 3. Snapshot pages skip both the dot update and
                // the external callback; the later jump selects the real page, which does both.
                if (position == realCount - 1) {
                    // mock last, jump to first real item
                    viewPager.postDelayed(this::jumpToFirst, 300);
                    return;
                } else if (position == 0) {
                    // mock first, jump to last real item
                    viewPager.postDelayed(() -> jumpToReal(realCount), 300);
                    return;
                }
                updateDots(position);
                if (pageChangeCallback != null) {
                    pageChangeCallback.onPageSelected(position);
                }
            }

            private void jumpToFirst() {
                viewPager.setCurrentItem(1, false);
            }

            private void jumpToReal(int realCount) {
                viewPager.setCurrentItem(realCount - 2, false);
            }
        });
    }

    public void setDotDrawableId(int dotDrawableId) {
        this.dotDrawableId = dotDrawableId;
    }

    /**
     * Only one external listener is kept. It receives forwarded scroll events and selections of
     * real pages only.
     */
    public void setOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pageChangeCallback = callback;
    }

    private void updateDots(int position) {
        int dotCount = dotLayout.getChildCount();
        // Page 0 is the snapshot of the last view, so real page p maps to dot p - 1.
        int dotIndex = position - 1;
        if (dotCount > 0 && dotIndex < dotCount) {
            for (int i = 0; i < dotCount; i++) {
                View child = dotLayout.getChildAt(i);
                if (child != null) {
                    child.setSelected(i == dotIndex);
                }
            }
        }
        // Every real-page selection restarts the timer with that item's delay. The message
        // remembers the page so the handler can advance from it.
        long delay = delays.get(dotIndex);
        if (delay != 0) {
            handler.removeMessages(7);
            Message message = handler.obtainMessage(7);
            message.arg1 = position;
            handler.sendMessageDelayed(message, delay);
        }
    }

    public void setViews(List<View> views) {
        // Cancels any advance scheduled for the old content before the adapter rebuilds. Note that
        // the passed list itself gets the snapshots inserted.
        handler.removeMessages(7);
        adapter.setData(views);
    }

    class PollingAdapter extends BaseViewAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        }

        public PollingAdapter(Context context, int itemLayoutId, List<View> views) {
            super(context, itemLayoutId, views);
        }

        @Override
        public void setData(List<View> items) {
            // Looping, dots and snapshots are used only with two or more views. With one view or
            // none, the dot row is just cleared.
            int realCount = items.size();
            boolean circle = realCount > 1;
            dotLayout.removeAllViews();
            if (circle) {
                dotLayout.removeAllViews();
                for (int i = 0; i < realCount; i++) {
                    View dotView = new View(ViewPollingLayout.this.context);
                    dotView.setBackgroundResource(dotDrawableId);
                    dotView.setSelected(false);
                    // Each dot is 8 dp square with a 13 dp left margin.
                    LinearLayout.LayoutParams dotViewParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 8.0F), DensityUtils.dpToPx(context, 8.0F));
                    dotViewParams.gravity = Gravity.CENTER;
                    dotViewParams.leftMargin = DensityUtils.dpToPx(context, 13.0F);
                    dotView.setLayoutParams(dotViewParams);
                    dotLayout.addView(dotView);
                }
                dotLayout.setVisibility(View.VISIBLE);

                // Snapshot copies of the last and first items are added at both ends for circular paging
                List<View> mockViews = new ArrayList<>();
                // Order matters. The last view's snapshot goes to index 0 and the first view's
                // snapshot is appended, so the caller's list [A, B, C] becomes [C', A, B, C, A'].
                mockViews.add(items.get(realCount - 1));
                mockViews.add(items.get(0));
                for (int i = 0; i < mockViews.size(); i++) {
                    View view = mockViews.get(i);
                    ImageView simulateView = new ImageView(ViewPollingLayout.this.context);
                    fillSimulateView(view, simulateView);
                    if (i == 0) {
                        items.add(0, simulateView);
                    } else {
                        items.add(simulateView);
                    }
                }
            }

            super.setData(items);
            if (circle) {
                final int currentItem = 1;
                // Starts on the first real view without animation. Dots and the timer are
                // refreshed here only if the pager reports that it is on that page.
                viewPager.setCurrentItem(currentItem, false);
                if (viewPager.getCurrentItem() == currentItem) {
                    updateDots(currentItem);
                }
            }
        }

        /**
         * Leaves the ImageView without a drawable when no bitmap comes back; bindItemViewHolder
         * retries such snapshots later.
         */
        private void fillSimulateView(View view, ImageView simulateView) {
            Bitmap bitmap = ViewBitmapUtils.captureView(view);
            Log.d("ViewPollingLayout", "fillSimulateView: " + bitmap);
            if (bitmap != null) {
                ImageViewUtil.setDrawable(simulateView, new BitmapDrawable(ViewPollingLayout.this.context.getResources(), bitmap), "simulateView");
            }
        }

        @Override
        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // ViewPager2 requires page views to fill the pager, so the holder's root is forced to
            // MATCH_PARENT.
            ItemViewHolder viewHolder = super.createItemViewHolder(parent, viewType);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewHolder.itemView.setLayoutParams(params);
            return viewHolder;
        }

        @Override
        public void bindItemViewHolder(ItemViewHolder holder, int position) {
            View item = items.get(position);
            ViewGroup parent = (ViewGroup) item.getParent();
            // Snapshot pages that still lack a drawable are filled now from their source. Page 0
            // mirrors the last real view at count - 2, and the final page mirrors the first real
            // view at index 1.
            if (getItemCount() > 1) {
                if (position == 0 && item instanceof ImageView) {
                    ImageView simulateView = (ImageView) item;
                    if (simulateView.getDrawable() == null) {
                        View targetView = items.get(getItemCount() - 2);
                        fillSimulateView(targetView, simulateView);
                    }
                } else if (position == getItemCount() - 1 && item instanceof ImageView) {
                    ImageView simulateView = (ImageView) item;
                    if (simulateView.getDrawable() == null) {
                        View targetView = items.get(1);
                        fillSimulateView(targetView, simulateView);
                    }
                }
            }
            LogUtil.info("ViewPollingLayout", "onBindViewHolder: " + parent + ", " + item + ", " + position);
            if (parent != null) {
                // A view can have only one parent, so the real view is detached from whichever
                // holder showed it before being moved into this one.
                parent.removeView(item);
            }
            ((ViewGroup) holder.itemView).removeAllViews();
            // The holder container was emptied just above, so it holds only this page's view,
            // stretched to fill it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ((ViewGroup) holder.itemView).addView(item, params);
        }
    }
}
