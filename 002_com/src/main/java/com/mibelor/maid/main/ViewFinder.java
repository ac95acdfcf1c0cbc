package com.mibelor.maid.main;

import android.content.Context;
import android.view.View;

public class ViewFinder {

    private final Context context;

    private ViewFinder(Context context) {
        this.context = context;
    }

    public static ViewFinder getInstance(Context context) {
        return new ViewFinder(context);
    }

    public static ViewFinder from(Context context) {
        return new ViewFinder(context);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View root, int id, int tag) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setTag(tag);
        }
        return (T) view;
    }

    public <T extends View> T findWithTag(View root, int id, int tag) {
        return findView(root, id, tag);
    }

    public <T extends View> T findViewWithTag(View root, String name, int tag) {
        T view = findView(name, root);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id, View root) {
        return (T) root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(String name, View root) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : (T) root.findViewById(id);
    }

    public <T extends View> T findViewByName(String name, View root) {
        return findView(name, root);
    }
}
