package com.mibelor.maid.main;

import android.view.View;

/**
 * Click listener of the menu items. A click the subclass does not consume is passed on as a lost
 * focus, which is where toggle items such as the lock switch are handled.
 */
public abstract class BaseTask implements View.OnClickListener, View.OnFocusChangeListener {

    @Override
    public void onClick(View v) {
        onFocusChange(v, false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        onFocusChanged(v, hasFocus);
    }

    public void onFocusChanged(View v, boolean hasFocus) {
    }
}
