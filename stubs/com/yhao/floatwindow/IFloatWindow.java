// Stand-in for com.yhao.floatwindow.IFloatWindow (FloatWindow, not on Maven Central): called members only.
package com.yhao.floatwindow;

import android.view.View;

public abstract class IFloatWindow {
    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();

    public abstract int getX();

    public abstract int getY();

    public abstract View getView();

    abstract void dismiss();
}
