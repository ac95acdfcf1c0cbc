package com.mibelor.maid.pay;

public class UserChannelGridView {
    public interface OnEditStateListener {
    }
}
