package com.galtenor.kxqp.splash.bean;

/**
 * One ad source of a parallel request: its platform, its place in the request order, and whether
 * its statistics are sent at once.
 */
public class ParallelAdBean {
    private int adPlat;
    private int requestOrder;
    private boolean is_now;

    public int getAdPlat() {
        return adPlat;
    }

    public int getRequestOrder() {
        return requestOrder;
    }

    public boolean getIs_now() {
        return is_now;
    }
}
