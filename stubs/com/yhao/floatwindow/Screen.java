// Stand-in for com.yhao.floatwindow.Screen (FloatWindow, not on Maven Central): called members only.
package com.yhao.floatwindow;

public class Screen {
    public static final int width = 0;
    public static final int height = 1;
}
