package com.mibelor.maid.ad;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mibelor.maid.UidHelper;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.AppListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Container of the per-space grids (spaces 1..max uid), one {@link GridItemView} each.
 */
public class AppLoadCallback extends LinearLayout {
    public boolean[] visibleFlags = new boolean[0];

    private Context context;
    private boolean editMode;
    private AppListListener appListListener;
    private boolean changed;
    private int addedCount;

    public AppLoadCallback(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public AppLoadCallback(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init(Context context) {
        this.context = context;
        refresh();
    }

    public void refresh() {
        if (context == null) {
            return;
        }
        removeAllViews();
        int maxUid = UidHelper.getMaxUid(context);
        for (int uid = 1; uid <= maxUid; uid++) {
            ArrayList<AppInfo> items = GridItemView.load(context, uid);
            if (!items.isEmpty()) {
                setData(items, uid);
            }
        }
        changed = false;
    }

    public void refreshGrid(boolean reload) {
        if (reload || changed) {
            refresh();
            return;
        }
        for (int i = 0; i < getGridViewListSize(); i++) {
            getGridView(i).render();
        }
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setItemsEnabled(boolean enabled) {
        for (int i = 0; i < getGridViewListSize(); i++) {
            getGridView(i).setEnabled(enabled);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        for (int i = 0; i < getGridViewListSize(); i++) {
            getGridView(i).setEditMode(editMode);
        }
    }

    /** Who the grids' long-press menu reports to (removing an app). */
    public void setAppListListener(AppListListener listener) {
        this.appListListener = listener;
        for (int i = 0; i < getGridViewListSize(); i++) {
            getGridView(i).setAppListListener(listener);
        }
    }

    public void setEditing(boolean editing) {
        setEditMode(editing);
    }

    public int getGridViewListSize() {
        return getChildCount();
    }

    public GridItemView getGridView(int index) {
        View child = getChildAt(index);
        return child instanceof GridItemView ? (GridItemView) child : null;
    }

    public GridItemView getGridItem(int index) {
        return getGridView(index);
    }

    public GridItemView getItemView(int index) {
        return getGridView(index);
    }

    public void setData(List<AppInfo> items, int uid) {
        String tag = String.valueOf(uid);
        for (int i = 0; i < getGridViewListSize(); i++) {
            GridItemView grid = getGridView(i);
            if (tag.equals(String.valueOf(grid.getTag()))) {
                grid.setList(items);
                return;
            }
        }
        GridItemView grid = new GridItemView(getContext());
        grid.setTag(tag);
        grid.setEditMode(editMode);
        grid.setAppListListener(appListListener);
        grid.setList(items);
        addView(grid);
        updateVisibleFlags();
    }

    /**
     * Puts items in the grid at index. An empty list removes that grid, so later grids move down
     * by one; true is returned in that case.
     */
    public boolean updateItems(List<AppInfo> items, int index) {
        GridItemView grid = getGridView(index);
        if (grid == null) {
            return false;
        }
        if (items == null || items.isEmpty()) {
            removeViewAt(index);
            updateVisibleFlags();
            return true;
        }
        grid.setList(items);
        return false;
    }

    public boolean updateItem(List<AppInfo> infos, int index) {
        return updateItems(infos, index);
    }

    /** How many grids (spaces) list item's package. */
    public int countOf(AppInfo item) {
        int count = 0;
        for (int i = 0; i < getGridViewListSize(); i++) {
            for (AppInfo info : getGridView(i).getList()) {
                if (info.getAppPackageName().equals(item.getAppPackageName())) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** Counts apps added to the grids since they were built. */
    public void updateCount(int added) {
        addedCount += added;
    }

    /** The space a new grid takes: one past the highest space shown. */
    public int getNextUid() {
        int max = 0;
        for (int i = 0; i < getGridViewListSize(); i++) {
            max = Math.max(max, Integer.parseInt(String.valueOf(getGridView(i).getTag())));
        }
        return max + 1;
    }

    /** The grid of space uid, null when none is shown. */
    public GridItemView findItemView(int uid) {
        for (int i = 0; i < getGridViewListSize(); i++) {
            if (String.valueOf(uid).equals(String.valueOf(getGridView(i).getTag()))) {
                return getGridView(i);
            }
        }
        return null;
    }

    public void scrollToPosition(int index) {
        View child = getChildAt(index);
        if (child != null) {
            child.requestRectangleOnScreen(new Rect(0, 0, child.getWidth(), child.getHeight()));
        }
    }

    private void updateVisibleFlags() {
        visibleFlags = new boolean[getGridViewListSize()];
        for (int i = 0; i < visibleFlags.length; i++) {
            visibleFlags[i] = getChildAt(i).getVisibility() == VISIBLE;
        }
    }
}
