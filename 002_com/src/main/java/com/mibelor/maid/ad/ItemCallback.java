package com.mibelor.maid.ad;

import com.mibelor.maid.main.AppInfo;

public interface ItemCallback {

    void onAppSelected(AppInfo item);
}
