package com.mibelor.maid.common.callback;

import com.mibelor.maid.main.MessageBean;

public interface MessageCallback {
    void onResult(MessageBean messageBean);

    void onError(String message);
}
