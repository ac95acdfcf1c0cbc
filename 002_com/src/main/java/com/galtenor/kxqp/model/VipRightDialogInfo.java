package com.galtenor.kxqp.model;

public class VipRightDialogInfo {
    private final String freeTop;

    public VipRightDialogInfo(String freeTop) {
        this.freeTop = freeTop;
    }

    public String getFreeTop() {
        return freeTop;
    }
}
