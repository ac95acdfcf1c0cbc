/*
 * A ContextTask whose execute dismisses the Dialog from AbiManager.Y when it is non-null and
 * showing, then calls AbiManager.Z with null, printing and swallowing any exception.
 */
package com.mibelor.maid.abi;

import android.content.Context;

import core.ContextTask;

public class SecondaryDialogDismisser extends ContextTask {

    public SecondaryDialogDismisser(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        try {
            if (AbiManager.Y() != null
                    && AbiManager.Y().isShowing()) {
                AbiManager.Y().dismiss();
            }
            AbiManager.Z(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
