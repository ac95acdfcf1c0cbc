/*
 * A ContextTask whose execute dismisses the Dialog from AbiManager.W when it is non-null and
 * showing, then calls AbiManager.X with null, printing and swallowing any exception.
 */
package com.mibelor.maid.abi;

import android.content.Context;

import core.ContextTask;

public class PrimaryDialogDismisser extends ContextTask {

    public PrimaryDialogDismisser(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        try {
            if (AbiManager.W() != null
                    && AbiManager.W().isShowing()) {
                AbiManager.W().dismiss();
            }
            AbiManager.X(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
