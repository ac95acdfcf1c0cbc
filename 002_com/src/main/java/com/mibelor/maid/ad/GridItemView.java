package com.mibelor.maid.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.AppLauncher;
import com.mibelor.maid.main.AppListListener;
import com.mibelor.maid.main.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * One space's apps as a grid of icons; the tag holds the space uid as a string.
 */
public class GridItemView extends GridLayout implements AppListListener {
    private static final int COLUMNS = 4;

    public boolean launching;
    public boolean added;

    private final List<AppInfo> list = new ArrayList<>();
    private ItemCallback itemCallback;
    private AppListListener appListListener;
    private boolean editMode;

    public GridItemView(Context context) {
        super(context);
        setColumnCount(COLUMNS);
    }

    public GridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(COLUMNS);
    }

    static ArrayList<AppInfo> load(Context context, int uid) {
        return InitialData.getInstance(context).getAppList(-1, uid);
    }

    void setItemCallback(ItemCallback callback) {
        this.itemCallback = callback;
    }

    void setAppListListener(AppListListener listener) {
        this.appListListener = listener;
    }

    void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public List<AppInfo> getList() {
        return list;
    }

    public void setList(List<AppInfo> items) {
        list.clear();
        if (items != null) {
            list.addAll(items);
        }
        render();
    }

    public int getAppIndex(String pkg, int uid) {
        for (int i = 0; i < list.size(); i++) {
            AppInfo item = list.get(i);
            if (TextUtils.equals(item.getAppPackageName(), pkg) && item.getUid() == uid) {
                return i;
            }
        }
        return -1;
    }

    public void render() {
        removeAllViews();
        PackageManager pm = getContext().getPackageManager();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (final AppInfo item : list) {
            TextView child = new TextView(getContext());
            child.setGravity(Gravity.CENTER_HORIZONTAL);
            child.setSingleLine(true);
            child.setEllipsize(TextUtils.TruncateAt.END);
            CharSequence label = item.getAppPackageName();
            try {
                label = pm.getApplicationLabel(pm.getApplicationInfo(item.getAppPackageName(), 0));
                Drawable icon = pm.getApplicationIcon(item.getAppPackageName());
                icon.setBounds(0, 0, size, size);
                child.setCompoundDrawables(null, icon, null, null);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed on the device: label only
            }
            child.setText(TextUtils.isEmpty(item.getAppName()) ? label : item.getAppName());
            child.setEnabled(isEnabled());
            child.setOnClickListener(v -> onItemClicked(item));
            final int index = getChildCount();
            // A long press opens the app's item menu (delete, custom icon, ...): a removal goes to the listener,
            // an edited name or icon reloads this grid.
            child.setOnLongClickListener(v -> {
                if (editMode || appListListener == null) {
                    return false;
                }
                new CustomPopupWindow().show(getContext(), v, index, item, this);
                return true;
            });
            addView(child);
        }
    }

    @Override
    public void uninstallApp(AppInfo appInfo) {
        appListListener.uninstallApp(appInfo);
    }

    /** The space's list reloaded after its name or icon was edited. */
    @Override
    public void addList(List<AppInfo> items) {
        setList(items);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    private void onItemClicked(AppInfo item) {
        if (editMode || launching) {
            return;
        }
        launching = true;
        if (itemCallback != null) {
            itemCallback.onAppSelected(item);
            return;
        }
        AppLauncher.open(getContext(), item);
    }
}
