package com.mibelor.maid.ad;

import com.mibelor.maid.main.AppItem;

public interface ItemCallback {

    void onAppSelected(AppItem item);
}
