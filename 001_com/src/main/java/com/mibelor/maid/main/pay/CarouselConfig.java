package com.mibelor.maid.main.pay;

public class CarouselConfig {

    public boolean enabled;
}
