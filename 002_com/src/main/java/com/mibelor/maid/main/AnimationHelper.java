package com.mibelor.maid.main;

import android.content.Context;

import com.mibelor.maid.ad.LaunchAnimationManager;

/**
 * Stops the launch animations of the main page. This build runs one launch animation at a time
 * (LaunchAnimationManager), whichever page started it.
 */
public class AnimationHelper {

    public static void stopAnimation(Context context) {
        LaunchAnimationManager.getInstance().stop();
    }

    /** Stops the launch animation started from the page numbered from. */
    public static void stopAnimationFrom(Context context, int from) {
        LaunchAnimationManager.getInstance().stop();
    }
}
