package com.mibelor.maid.abi;

public class AbiDialog {
    public interface OnClickListener {
    }
}
