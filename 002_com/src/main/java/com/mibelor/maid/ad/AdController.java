package com.mibelor.maid.ad;

public class AdController {
    private boolean destroyed = false;

    public void destroy() {
        destroyed = true;
    }
}
