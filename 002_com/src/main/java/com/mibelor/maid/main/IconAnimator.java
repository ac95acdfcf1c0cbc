package com.mibelor.maid.main;

import android.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/** The animations running on the grid's app icons. */
public class IconAnimator {
    private final List<Animator> animators = new ArrayList<>();
    private boolean running;

    public void add(Animator animator) {
        animators.add(animator);
    }

    /** Marks the icons as animating while an app is being added. */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /** Stops the animations where they are. */
    public void cancel() {
        for (Animator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        animators.clear();
        running = false;
    }

    /** Jumps the animations to their end state. */
    public void stop() {
        for (Animator animator : new ArrayList<>(animators)) {
            animator.end();
        }
        animators.clear();
        running = false;
    }
}
