/*
 * Shows one tab per ViewPager page in a horizontally scrolling strip and keeps the strip in step
 * with the pager. Call bindViewPager before use: it stores the pager and the ChannelItem list,
 * installs the inner page listener and builds the tabs. As the pager scrolls, the listener updates
 * selectedIndex and positionOffset. computeSelectedRect blends these into the on-screen rect of
 * the selected title, and scrollToTab moves the strip so that rect stays inside the padded visible
 * area. Selecting a page restyles every tab and records the channel through ActionRecorder.
 */
package com.mibelor.maid.pay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mibelor.maid.main.ActionRecorder;
import com.galtenor.kxqp.res.R;

import java.util.List;

/**
 * A ChannelTabView shows channel list.
 *
 */
public class ChannelTabView extends HorizontalScrollView {
    private Context context;
    private final PageChangeListener pageListener = new PageChangeListener();
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    /**
     * Index of the page at the left of a drag, as given by onPageScrolled; computeSelectedRect
     * starts from this tab.
     */
    private int selectedIndex = 0;//当前title
    private float positionOffset = 0; //左右拖动时title偏移
    /**
     * Given in dp here and converted to pixels in the constructor; it is the margin kept between
     * the selected title and the strip's edges.
     */
    private int tabPadding = 10;//Tab padding
    /**
     * Last x offset passed to scrollTo by scrollToTab; the strip scrolls again only when a newly
     * computed target differs from it.
     */
    private int scrollTarget = 0; //ChannelTabView scroll offset
    private List<ChannelItem> items;
    /**
     * Cleared after the first onPageScrolled report, so the starting channel is recorded once by
     * that path, and only in mode 2.
     */
    private boolean reportPending = true;
    private int pageCount;
    private int mode;
    private Rect selectedRect; //Measured rect of current tab
    private TabItemView[] tabViews;
    private Callback callback;
    private LinearLayout.LayoutParams tabParams;

    public ChannelTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        tabViews = new TabItemView[3];
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = new TabItemView(getContext());
        }

        selectedRect = new Rect();

        // Fill viewport stretches the container to at least the strip's width, so with few tabs
        // the CENTER_HORIZONTAL gravity below centers them.
        setFillViewport(true);
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tabContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        addView(tabContainer);

        // Example: at density 2.0 the 10 dp padding becomes 20 px.
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, getResources().getDisplayMetrics());

        // One params object is shared by every tab: the tab wraps its width and fills the strip's
        // height.
        tabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Throws IllegalStateException when the pager has no adapter, because refreshTabs reads the
     * page count and titles from it. The listener set here replaces any listener set earlier
     * through the same call.
     */
    public void bindViewPager(ViewPager vp, List<ChannelItem> items, int mode) {
        this.viewPager = vp;
        this.items = items;
        this.mode = mode;
        if (vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        vp.setOnPageChangeListener(pageListener);
        refreshTabs();
    }

    public void refreshTabs(){
        if (tabContainer != null) {
            tabContainer.removeAllViews();
            // The page count comes from the adapter, so items must hold at least that many entries
            // or get(i) throws, and each page title must be non-null for toString.
            pageCount = viewPager.getAdapter().getCount();
            for (int i = 0; i < pageCount; i++) {
                String title = viewPager.getAdapter().getPageTitle(i).toString();
                String tips = items.get(i).getMark();

                addTab(i, title, tips);
            }
        }
    }

    private void addTab(final int index, String title, String mark) {
        Log.d("JrttTabView", "addTab: "+ title + ", " + mark);
        // Inflated without a parent, so the tab's size comes from tabParams when it is added to
        // the container.
        ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.jrtt_tab_channel_new, null);
        if (group != null) {
            TextView txtTitle = (TextView) group.findViewById(R.id.category_text);
            TextView tips = (TextView) group.findViewById(R.id.tv_mark);
            txtTitle.setText(title);
            txtTitle.setGravity(Gravity.CENTER);
            txtTitle.setSingleLine();
            txtTitle.setFocusable(true);

            // 显示提示
            if (tips != null) {
                // A null or empty mark hides the badge instead of showing a blank one.
                if (!TextUtils.isEmpty(mark)) {
                    tips.setVisibility(VISIBLE);
                    tips.setText(mark);
                } else {
                    tips.setVisibility(GONE);
                }
            }

            // Only the tab matching selectedIndex gets the highlighted size, color and underline
            // here; the others keep the layout's defaults until onPageSelected restyles them.
            if (index == selectedIndex) {
                View line = group.findViewById(R.id.tab_line);
                txtTitle.setTextSize(16);
                txtTitle.setTextColor(context.getResources().getColor(R.color.color_37b73f));
                if (line != null) {
                    line.setVisibility(VISIBLE);
                }
            }


            group.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Smooth scroll to the tapped page; the page listener then updates the
                    // highlight and the strip position, and the callback is told after the switch
                    // is requested.
                    viewPager.setCurrentItem(index, true);
                    if (callback != null) {
                        callback.onTabClick();
                    }
                }
            });

            tabContainer.addView(group, index, tabParams);
        }
    }

    /**
     * ViewPager滑动时 回调的通道条
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * i is the page at the left edge and positionOffset runs from 0 to 1 toward page i + 1;
         * the strip is rescrolled and redrawn on every callback.
         */
        @Override
        public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
            // 首次回调时上报当前频道
            if (reportPending && mode == 2) {
                // On the first scroll callback in mode 2, records codes 3 and 4 with the current
                // channel's id.
                ChannelItem selectChannelItem = items.get(i);
                ActionRecorder.record(context, 3, selectChannelItem.getChannelId());
                ActionRecorder.record(context, 4, selectChannelItem.getChannelId());
                reportPending = false;
            }

            // 拖动时
            selectedIndex = i; //拖动时
            ChannelTabView.this.positionOffset = positionOffset;//拖动时 0~1
            if (tabContainer.getChildAt(i) != null) {
                scrollToTab(i, (int) (positionOffset * tabContainer.getChildAt(i).getWidth())); //拖动时
            }
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When dragging settles, the first page pins the strip to its start and the last page
            // to getScrollRange, so edge tabs are fully shown; other pages go through scrollToTab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {   // dragging is over
                if (viewPager.getCurrentItem() == 0) {
                    scrollTo(0, 0);
                } else if (viewPager.getCurrentItem() == pageCount - 1) {
                    scrollTo(getScrollRange(), 0);
                } else {
                    scrollToTab(viewPager.getCurrentItem(), 0);
                }
            }
        }

        @Override
        public void onPageSelected(int i) {
            // Each selection is recorded with codes 3 and 4. Then every tab is restyled: the
            // selected one at 16 sp in color_37b73f with its underline, the others at 14 sp in
            // color_666666 without it.
            ChannelItem selectChannelItem = items.get(i);
            Log.d("JrttTabView", "onPageSelected: position=" + i);
            ActionRecorder.record(context, 3, selectChannelItem.getChannelId());
            ActionRecorder.record(context, 4, selectChannelItem.getChannelId());
            if (tabContainer != null && tabContainer.getChildCount() > 0) {
                for (int childIndex = 0; childIndex < tabContainer.getChildCount(); childIndex++) {
                    ViewGroup childAt = (ViewGroup) tabContainer.getChildAt(childIndex);
                    if (childAt != null) {
                        TextView txtTitle = (TextView) childAt.findViewById(R.id.category_text);
                        View line = childAt.findViewById(R.id.tab_line);
                        if (txtTitle != null) {
                            if (childIndex == i) {
                                txtTitle.setTextSize(16);
                                txtTitle.setTextColor(context.getResources().getColor(R.color.color_37b73f));
                            } else {
                                txtTitle.setTextSize(14);
                                txtTitle.setTextColor(context.getResources().getColor(R.color.color_666666));
                            }
                        }

                        if (line != null) {
                            line.setVisibility(childIndex == i ? VISIBLE : GONE);
                        }
                    }
                }
            }
        }
    }

    public void onTabSelected(int newSelectedTabPos) {
    }


    /**
     * Builds the title rect for the current drag by blending the selected title's left and right
     * toward the next title's, weighted by positionOffset. Example: left 100, next left 200,
     * offset 0.25 gives 100 × 0.75 + 200 × 0.25 = 125. outRect is written only when a next tab
     * exists; on the last tab it keeps its earlier value.
     */
    private void computeSelectedRect(Rect outRect) {
        ViewGroup tab = (ViewGroup) tabContainer.getChildAt(selectedIndex);
        if (tab != null) {
            TextView titleView = (TextView) tab.findViewById(R.id.category_text);
            // Title position within the strip: the tab's left plus the title's left inside the
            // tab.
            float left = tab.getLeft() + titleView.getLeft();
            float right = left + titleView.getWidth();

            if (positionOffset >= 0 && selectedIndex < pageCount - 1) {
                ViewGroup next = (ViewGroup) tabContainer.getChildAt(selectedIndex + 1);
                if (next != null) {
                    TextView titleViewNext = (TextView) next.findViewById(R.id.category_text);
                    float nextLeft = next.getLeft() + titleViewNext.getLeft();
                    float nextRight = nextLeft + titleViewNext.getWidth();
                    left = left * (1 - positionOffset) + nextLeft * positionOffset;
                    right = right * (1 - positionOffset) + nextRight * positionOffset;

                    // Padding is added so the rect is in the scroll view's coordinates, matching
                    // getScrollX as used in scrollToTab.
                    outRect.set((int) left + getPaddingLeft(), tab.getTop() + getPaddingTop() + titleView.getTop(), (int) right + getPaddingLeft(), tab.getTop() + getPaddingTop() + titleView.getTop() + titleView.getHeight());
                }
            }

        }
    }

    public interface Callback {
        public void onTabClick();
    }

    /**
     * Width by which the content exceeds the visible area, never negative. Example: content 800
     * px, view 400 px and no padding give 400; content of 300 px gives 0.
     */
    private int getScrollRange() {
        return getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth() - getWidth() + getPaddingLeft() + getPaddingRight()) : 0;
    }

    /**
     * Scrolls only as far as needed to bring the selected rect within tabPadding of the visible
     * edges. Example: scrollX 0, width 400, padding 20 and rect.right 450, which exceeds 380, so
     * the target becomes 450 - 400 + 20 = 70.
     */
    private void scrollToTab(int i, int width) {
        // Before any tabs are built there is nothing to scroll to.
        if (pageCount == 0) return;
        computeSelectedRect(selectedRect);
        int newScrollTarget = scrollTarget;
        if (selectedRect.left < getScrollX() + tabPadding) {
            newScrollTarget = selectedRect.left - tabPadding;
        } else if (selectedRect.right > getScrollX() + getWidth() - tabPadding) {
            newScrollTarget = selectedRect.right - getWidth() + tabPadding;
        }
        if (newScrollTarget != scrollTarget) {
            scrollTarget = newScrollTarget;
            scrollTo(scrollTarget, 0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * On the last page with no offset, the selection shifts back one with offset 1, because
     * computeSelectedRect only blends toward a next tab; the blended rect then equals the last
     * tab's. Example: with 5 pages, position 4 becomes index 3 with offset 1.
     */
    public void setPositionTextLight(int position) {
        if (position == pageCount - 1 && positionOffset == 0) {
            position--;
            positionOffset = 1;
        }
        selectedIndex = position;
        invalidate();
        scrollToTab(position, getWidth());
    }

    public void setCallBack(Callback callback) {
        this.callback = callback;
    }
}
