// Stand-in for com.yhao.floatwindow.MoveType (FloatWindow, not on Maven Central): called members only.
package com.yhao.floatwindow;

public class MoveType {
    static final int fixed = 0;
    public static final int inactive = 1;
    public static final int active = 2;
    public static final int slide = 3;
    public static final int back = 4;
}
