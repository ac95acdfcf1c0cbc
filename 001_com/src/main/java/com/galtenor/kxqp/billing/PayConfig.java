package com.galtenor.kxqp.billing;

public class PayConfig {
    // 免费使用时长默认值（秒）
    public static long defaultOutTime = 24 * 60 * 60L;
}
