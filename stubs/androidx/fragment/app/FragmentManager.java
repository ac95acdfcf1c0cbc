// Stand-in for androidx.fragment.app.FragmentManager (AAR not served as a jar): called members only.
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class FragmentManager {
    final FragmentActivity mHost;
    final Fragment mParent;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mPendingActions = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = this::execPendingActions;
    private int mCurState = Fragment.INITIALIZING;
    private boolean mStateSaved;
    private boolean mStopped;
    private boolean mDestroyed;
    private boolean mExecuting;

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        for (Fragment f : mActive) {
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mContainerId == id) {
                return f;
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    public boolean isStateSaved() {
        return mStateSaved || mStopped;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public boolean executePendingTransactions() {
        return execPendingActions();
    }

    void enqueue(FragmentTransaction transaction, boolean allowStateLoss) {
        if (!allowStateLoss && isStateSaved()) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        if (mDestroyed) {
            if (allowStateLoss) {
                return;
            }
            throw new IllegalStateException("FragmentManager has been destroyed");
        }
        mPendingActions.add(transaction);
        if (mPendingActions.size() == 1) {
            mHandler.removeCallbacks(mExecCommit);
            mHandler.post(mExecCommit);
        }
    }

    void execSingle(FragmentTransaction transaction, boolean allowStateLoss) {
        if (!allowStateLoss && isStateSaved()) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        execPendingActions();
        run(transaction);
    }

    boolean execPendingActions() {
        if (mExecuting) {
            return false;
        }
        boolean didSomething = false;
        while (!mPendingActions.isEmpty()) {
            ArrayList<FragmentTransaction> actions = new ArrayList<>(mPendingActions);
            mPendingActions.clear();
            mHandler.removeCallbacks(mExecCommit);
            for (FragmentTransaction t : actions) {
                run(t);
            }
            didSomething = true;
        }
        return didSomething;
    }

    private void run(FragmentTransaction t) {
        boolean wasExecuting = mExecuting;
        mExecuting = true;
        Map<Fragment, Boolean> hiddenBefore = new IdentityHashMap<>();
        try {
            for (FragmentTransaction.Op op : t.mOps) {
                Fragment f = op.fragment;
                if (!hiddenBefore.containsKey(f)) {
                    hiddenBefore.put(f, f.mHidden);
                }
                switch (op.cmd) {
                    case FragmentTransaction.OP_ADD:
                        addFragment(f, op.containerId, op.tag);
                        break;
                    case FragmentTransaction.OP_REPLACE:
                        for (Fragment old : new ArrayList<>(mAdded)) {
                            if (old != f && old.mContainerId == op.containerId) {
                                if (!hiddenBefore.containsKey(old)) {
                                    hiddenBefore.put(old, old.mHidden);
                                }
                                removeFragment(old);
                            }
                        }
                        if (!mAdded.contains(f)) {
                            addFragment(f, op.containerId, op.tag);
                        }
                        break;
                    case FragmentTransaction.OP_REMOVE:
                        removeFragment(f);
                        break;
                    case FragmentTransaction.OP_HIDE:
                        f.mHidden = true;
                        break;
                    case FragmentTransaction.OP_SHOW:
                        f.mHidden = false;
                        break;
                    case FragmentTransaction.OP_DETACH:
                        if (!f.mDetached) {
                            f.mDetached = true;
                            if (f.mAdded) {
                                mAdded.remove(f);
                                f.mAdded = false;
                            }
                            moveToState(f);
                        }
                        break;
                    case FragmentTransaction.OP_ATTACH:
                        if (f.mDetached) {
                            f.mDetached = false;
                            if (!f.mAdded) {
                                mAdded.add(f);
                                f.mAdded = true;
                            }
                            moveToState(f);
                        }
                        break;
                    default:
                        break;
                }
            }
        } finally {
            mExecuting = wasExecuting;
        }
        for (Map.Entry<Fragment, Boolean> e : hiddenBefore.entrySet()) {
            Fragment f = e.getKey();
            if (f.mHidden == e.getValue()) {
                continue;
            }
            if (f.mView != null) {
                f.mView.setVisibility(f.mHidden ? View.GONE : View.VISIBLE);
            }
            if (f.mAdded) {
                f.onHiddenChanged(f.mHidden);
            }
        }
    }

    private void addFragment(Fragment f, int containerId, String tag) {
        if (mAdded.contains(f)) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        if (containerId != 0) {
            if (f.mContainerId != 0 && f.mContainerId != containerId) {
                throw new IllegalStateException("Can't change container ID of fragment " + f
                        + ": was " + f.mContainerId + " now " + containerId);
            }
            f.mContainerId = containerId;
        }
        if (tag != null) {
            f.mTag = tag;
        }
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        mAdded.add(f);
        f.mAdded = true;
        f.mRemoving = false;
        f.mDetached = false;
        moveToState(f);
    }

    private void removeFragment(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
        f.mRemoving = true;
        moveToState(f);
    }

    private void moveToState(Fragment f) {
        int target;
        if (f.mAdded) {
            target = mCurState;
        } else if (f.mDetached) {
            target = Math.min(mCurState, Fragment.CREATED);
        } else {
            target = Fragment.INITIALIZING;
        }
        while (f.mState < target) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.performAttach(this);
                    f.performCreate();
                    break;
                case Fragment.CREATED:
                    f.performCreateView(findContainer(f));
                    f.performActivityCreated();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performStart();
                    break;
                default:
                    f.performResume();
                    break;
            }
        }
        while (f.mState > target) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.performPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performDestroyView();
                    break;
                default:
                    f.performDestroy();
                    f.performDetach();
                    break;
            }
        }
        if (f.mState == Fragment.INITIALIZING && !f.mAdded) {
            mActive.remove(f);
            f.mRemoving = false;
        }
    }

    private ViewGroup findContainer(Fragment f) {
        if (f.mContainerId == 0) {
            return null;
        }
        View container;
        if (mParent != null) {
            container = mParent.mView != null ? mParent.mView.findViewById(f.mContainerId) : null;
        } else {
            container = mHost.findViewById(f.mContainerId);
        }
        if (!(container instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
                    + " for fragment " + f);
        }
        return (ViewGroup) container;
    }

    private void dispatchStateChange(int state) {
        mCurState = state;
        for (Fragment f : new ArrayList<>(mActive)) {
            moveToState(f);
        }
    }

    void dispatchCreate() {
        mStateSaved = false;
        mStopped = false;
        dispatchStateChange(Fragment.CREATED);
    }

    void dispatchActivityCreated() {
        mStateSaved = false;
        mStopped = false;
        dispatchStateChange(Fragment.ACTIVITY_CREATED);
    }

    void dispatchStart() {
        mStateSaved = false;
        mStopped = false;
        execPendingActions();
        dispatchStateChange(Fragment.STARTED);
    }

    void dispatchResume() {
        mStateSaved = false;
        mStopped = false;
        execPendingActions();
        dispatchStateChange(Fragment.RESUMED);
    }

    void dispatchPause() {
        dispatchStateChange(Fragment.STARTED);
    }

    void dispatchStop() {
        mStopped = true;
        dispatchStateChange(Fragment.ACTIVITY_CREATED);
    }

    void dispatchDestroyView() {
        dispatchStateChange(Fragment.CREATED);
    }

    void dispatchDestroy() {
        mDestroyed = true;
        execPendingActions();
        dispatchStateChange(Fragment.INITIALIZING);
        mHandler.removeCallbacks(mExecCommit);
    }

    void noteStateNotSaved() {
        mStateSaved = false;
    }

    void saveAllState() {
        execPendingActions();
        mStateSaved = true;
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.performSaveInstanceState(new Bundle());
        }
    }
}
