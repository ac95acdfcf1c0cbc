package com.mibelor.maid.abi;

import android.app.Dialog;

public class AbiDialog {

    public interface OnClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    public interface OnCheckListener {
    }
}
