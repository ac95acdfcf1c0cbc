package com.mibelor.maid.main;

import android.content.Context;

public class AddCompleteListener {
    private static final AddCompleteListener INSTANCE = new AddCompleteListener();

    private final LoadingDialog dialog = LoadingDialog.getInstance();
    private Context context;

    public static AddCompleteListener getInstance() {
        return INSTANCE;
    }

    public void attach(Context context) {
        this.context = context;
        dialog.attach(context);
    }

    public void init(Context context) {
        attach(context);
    }

    public void setContext(Context context) {
        attach(context);
    }

    public void show(String messageName) {
        if (context == null) {
            return;
        }
        int id = context.getResources().getIdentifier(messageName, "string", context.getPackageName());
        if (id != 0) {
            dialog.show(id);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
