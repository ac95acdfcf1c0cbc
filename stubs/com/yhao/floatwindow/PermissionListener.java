// Stand-in for com.yhao.floatwindow.PermissionListener (FloatWindow, not on Maven Central): called members only.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
