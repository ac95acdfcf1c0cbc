package com.mibelor.maid.abi;

public class PromptDialog {

    public interface OnDismissListener {
        void onDismiss();
    }
}
