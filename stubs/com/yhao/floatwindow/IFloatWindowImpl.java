// Stand-in for com.yhao.floatwindow.IFloatWindowImpl (FloatWindow, not on Maven Central): called members only.
package com.yhao.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

class IFloatWindowImpl extends IFloatWindow {
    private final FloatWindow.B mB;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
    private final Application.ActivityLifecycleCallbacks mLifecycle;
    private boolean isShow;
    private boolean once = true;
    private boolean added;
    private int startCount;
    private ValueAnimator mAnimator;

    IFloatWindowImpl(FloatWindow.B b) {
        mB = b;
        mWindowManager = (WindowManager) b.mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams.type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.windowAnimations = 0;
        mLayoutParams.width = b.mWidth;
        mLayoutParams.height = b.mHeight;
        mLayoutParams.gravity = b.gravity;
        mLayoutParams.x = b.xOffset;
        mLayoutParams.y = b.yOffset;
        if (b.mMoveType != MoveType.fixed && b.mMoveType != MoveType.inactive) {
            initTouchEvent();
        }
        mLifecycle = new LifecycleCallbacks();
        Context app = b.mApplicationContext.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(mLifecycle);
        }
    }

    @Override
    public void show() {
        if (once) {
            once = false;
            isShow = true;
            if (hasPermission()) {
                mWindowManager.addView(mB.mView, mLayoutParams);
                added = true;
                if (mB.mPermissionListener != null) {
                    mB.mPermissionListener.onSuccess();
                }
                if (mB.mViewStateListener != null) {
                    mB.mViewStateListener.onShow();
                }
            } else {
                if (mB.mViewStateListener != null) {
                    mB.mViewStateListener.onShow();
                }
                if (mB.mPermissionListener != null) {
                    mB.mPermissionListener.onFail();
                }
            }
            return;
        }
        if (isShow) {
            return;
        }
        getView().setVisibility(View.VISIBLE);
        isShow = true;
        if (mB.mViewStateListener != null) {
            mB.mViewStateListener.onShow();
        }
    }

    @Override
    public void hide() {
        if (once || !isShow) {
            return;
        }
        getView().setVisibility(View.INVISIBLE);
        isShow = false;
        if (mB.mViewStateListener != null) {
            mB.mViewStateListener.onHide();
        }
    }

    @Override
    public boolean isShowing() {
        return isShow;
    }

    @Override
    public int getX() {
        return mLayoutParams.x;
    }

    @Override
    public int getY() {
        return mLayoutParams.y;
    }

    @Override
    public View getView() {
        return mB.mView;
    }

    @Override
    void dismiss() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (added) {
            mWindowManager.removeView(mB.mView);
            added = false;
        }
        isShow = false;
        Context app = mB.mApplicationContext.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).unregisterActivityLifecycleCallbacks(mLifecycle);
        }
        if (mB.mViewStateListener != null) {
            mB.mViewStateListener.onDismiss();
        }
    }

    private boolean hasPermission() {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(mB.mApplicationContext);
    }

    private void updatePosition(int x, int y) {
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        if (added) {
            mWindowManager.updateViewLayout(mB.mView, mLayoutParams);
        }
        if (mB.mViewStateListener != null) {
            mB.mViewStateListener.onPositionUpdate(x, y);
        }
    }

    private void initTouchEvent() {
        final int touchSlop = ViewConfiguration.get(mB.mApplicationContext).getScaledTouchSlop();
        getView().setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            float lastX;
            float lastY;
            boolean moving;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = lastX = event.getRawX();
                        downY = lastY = event.getRawY();
                        moving = false;
                        if (mAnimator != null && mAnimator.isRunning()) {
                            mAnimator.cancel();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!moving && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop) {
                            moving = true;
                        }
                        if (moving) {
                            updatePosition(mLayoutParams.x + (int) (event.getRawX() - lastX),
                                    mLayoutParams.y + (int) (event.getRawY() - lastY));
                        }
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (moving) {
                            settle();
                        }
                        break;
                    default:
                        break;
                }
                return moving;
            }
        });
    }

    private void settle() {
        final int startX = mLayoutParams.x;
        final int startY = mLayoutParams.y;
        final int endX;
        final int endY;
        if (mB.mMoveType == MoveType.slide) {
            int screenWidth = mB.screenSize(Screen.width);
            endX = startX + getView().getWidth() / 2 > screenWidth / 2 ? screenWidth - getView().getWidth() : 0;
            endY = startY;
        } else if (mB.mMoveType == MoveType.back) {
            endX = mB.xOffset;
            endY = mB.yOffset;
        } else {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mB.mDuration);
        if (mB.mInterpolator != null) {
            mAnimator.setInterpolator(mB.mInterpolator);
        }
        mAnimator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            updatePosition(startX + (int) ((endX - startX) * f), startY + (int) ((endY - startY) * f));
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mB.mViewStateListener != null) {
                    mB.mViewStateListener.onMoveAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mB.mViewStateListener != null) {
                    mB.mViewStateListener.onMoveAnimEnd();
                }
            }
        });
        mAnimator.start();
    }

    private boolean needShow(Activity activity) {
        if (mB.mActivities == null) {
            return mB.mShow;
        }
        for (Class c : mB.mActivities) {
            if (c.isInstance(activity)) {
                return mB.mShow;
            }
        }
        return !mB.mShow;
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (needShow(activity)) {
                show();
            } else {
                hide();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startCount--;
            if (startCount <= 0) {
                startCount = 0;
                if (!mB.mDesktopShow) {
                    hide();
                }
                if (mB.mViewStateListener != null) {
                    mB.mViewStateListener.onBackToDesktop();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
