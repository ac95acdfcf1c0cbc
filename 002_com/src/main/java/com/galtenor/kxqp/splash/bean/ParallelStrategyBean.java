package com.galtenor.kxqp.splash.bean;

/**
 * The ad server's parallel-request strategy: whether it is on, and one strategy per ad position.
 */
public class ParallelStrategyBean {
    private boolean enable;
    private ParallelBean banner;
    private ParallelBean insert;
    private ParallelBean splash;

    public boolean isEnable() {
        return enable;
    }

    public ParallelBean getSplash() {
        return splash;
    }

    public ParallelBean getBanner() {
        return banner;
    }

    public ParallelBean getInsert() {
        return insert;
    }

    /** The strategy for one ad position. */
    public static class ParallelBean {
    }
}
