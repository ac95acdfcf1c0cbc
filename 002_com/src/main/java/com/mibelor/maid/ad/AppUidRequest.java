package com.mibelor.maid.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mibelor.maid.main.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The small center panel: the apps of one space, expanded on demand; a tap hands the app to the
 * minify callback.
 */
public class AppUidRequest extends LinearLayout {
    private final GridItemView grid;
    private ItemCallback minifyCallback;
    private int uid;
    private boolean expanded;
    private boolean showing;
    private boolean priv;

    public AppUidRequest(Context context) {
        this(context, null);
    }

    public AppUidRequest(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        grid = new GridItemView(context);
        grid.setVisibility(GONE);
        addView(grid);
        setOnClickListener(v -> expand());
    }

    public void setMinifyCallback(ItemCallback callback) {
        this.minifyCallback = callback;
        grid.setItemCallback(item -> {
            grid.launching = false;
            if (minifyCallback != null) {
                minifyCallback.onAppSelected(item);
            }
        });
    }

    public void refreshUid(int uid) {
        this.uid = uid;
        grid.setTag(String.valueOf(uid));
        grid.setList(GridItemView.load(getContext(), uid));
    }

    private void expand() {
        if (!expanded) {
            grid.animate().cancel();
            grid.setAlpha(1f);
            refreshUid(uid);
            grid.setVisibility(VISIBLE);
            expanded = true;
        }
    }

    /** Collapses the panel; true when it was expanded. */
    public boolean collapse(boolean animate) {
        if (!expanded) {
            return false;
        }
        expanded = false;
        if (animate) {
            grid.animate().alpha(0f).withEndAction(() -> {
                grid.setVisibility(GONE);
                grid.setAlpha(1f);
            }).start();
        } else {
            grid.setVisibility(GONE);
        }
        return true;
    }

    public void hide() {
        collapse(false);
        setVisibility(GONE);
        showing = false;
    }

    public void reset(boolean clear) {
        grid.launching = false;
        if (clear) {
            uid = 0;
            grid.setList(null);
        }
    }

    public void stop() {
        grid.animate().cancel();
        grid.launching = false;
    }

    /** Reloads the panel's apps for its uid; without force only while it is expanded. */
    public void refresh(boolean force) {
        if (force || expanded) {
            refreshUid(uid);
        }
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /** Shows the panel's space as uid with item added to its apps (pre-listed until its install lands). */
    public void addApp(AppInfo item, int uid) {
        refreshUid(uid);
        List<AppInfo> list = new ArrayList<>(grid.getList());
        list.add(item);
        grid.setList(list);
    }

    /** Whether the user holds the privileges (VIP) the panel offers. */
    public void updatePriv(boolean priv) {
        this.priv = priv;
    }
}
