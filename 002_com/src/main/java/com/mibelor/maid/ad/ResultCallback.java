package com.mibelor.maid.ad;

public interface ResultCallback {
    void onIconEdited(int type);

    void onShortcutAdded(int type);
}
