package com.galtenor.kxqp.qrcode;

public class PixelMatrix {
    private final int width;
    private final int height;
    private final boolean[] bits;

    public PixelMatrix(int width, int height) {
        this.width = width;
        this.height = height;
        this.bits = new boolean[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSet(int x, int y) {
        return bits[y * width + x];
    }

    public void set(int x, int y) {
        bits[y * width + x] = true;
    }
}
