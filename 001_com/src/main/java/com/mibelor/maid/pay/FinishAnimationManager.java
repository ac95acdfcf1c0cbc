package com.mibelor.maid.pay;

public class FinishAnimationManager {
    private static final FinishAnimationManager INSTANCE = new FinishAnimationManager();

    public static FinishAnimationManager getInstance() {
        return INSTANCE;
    }

    public android.view.animation.Animation currentAnimation;

    public void cancel() {
        if (currentAnimation != null) {
            currentAnimation.cancel();
            currentAnimation = null;
        }
    }
}
