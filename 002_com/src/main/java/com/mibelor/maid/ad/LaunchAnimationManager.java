package com.mibelor.maid.ad;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

/**
 * Plays the "app added" animation: the new icon in the grid is brought into view and pops in.
 * Only one animation runs at a time.
 */
public class LaunchAnimationManager {
    private static final String TAG = "LaunchAnimationManager";
    private static final long DURATION = 500;
    private static LaunchAnimationManager instance;

    public View animationTarget;
    public boolean showing;

    private View source;

    public static synchronized LaunchAnimationManager getInstance() {
        if (instance == null) {
            instance = new LaunchAnimationManager();
        }
        return instance;
    }

    public void start(Context context, View from, View target, View scroller) {
        finish();
        Log.d(TAG, "start: from = " + from + ", target = " + target);
        animationTarget = target;
        source = from;
        showing = true;
        if (scroller != null) {
            target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()));
        }
        if (from != null) {
            from.animate().alpha(0.3f).setDuration(DURATION / 2).start();
        }
        target.setScaleX(0.3f);
        target.setScaleY(0.3f);
        target.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).withEndAction(this::finish).start();
    }

    public void finish() {
        if (animationTarget != null) {
            animationTarget.animate().cancel();
            animationTarget.setScaleX(1f);
            animationTarget.setScaleY(1f);
        }
        if (source != null) {
            source.animate().cancel();
            source.setAlpha(1f);
        }
        animationTarget = null;
        source = null;
        showing = false;
    }

    public void stop() {
        finish();
    }

    public void hide() {
        finish();
    }

    public void reset() {
        finish();
    }

    public void release() {
        finish();
    }
}
