package com.mibelor.maid.main;

public interface OnDeleteModeChangedListener {
    void setDeleteEnabled(boolean enabled);
}
