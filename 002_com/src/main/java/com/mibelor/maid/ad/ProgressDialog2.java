package com.mibelor.maid.ad;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog for download and install progress: it stays until the flow dismisses it.
 */
public class ProgressDialog2 extends Dialog {

    public ProgressDialog2(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
