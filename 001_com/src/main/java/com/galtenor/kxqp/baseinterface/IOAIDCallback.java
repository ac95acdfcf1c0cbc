package com.galtenor.kxqp.baseinterface;

public interface IOAIDCallback {
    void onSupport(boolean isSupport, String oaid);
}
