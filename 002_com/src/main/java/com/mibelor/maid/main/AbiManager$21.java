package com.mibelor.maid.main;

import android.content.Context;

final class AbiManager$21 {
    final Context context;

    AbiManager$21(Context context) {
        this.context = context;
    }
}
