package com.mibelor.maid.util;

public class DialogUtil {
    public interface DialogClickListener {
    }

    public interface OnCheckedListener {
    }
}
