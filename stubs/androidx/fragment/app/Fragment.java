// Stand-in for androidx.fragment.app.Fragment (AAR not served as a jar): called members only.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Fragment mParentFragment;
    Bundle mArguments;
    int mContainerId;
    String mTag;
    boolean mAdded;
    boolean mRemoving;
    boolean mDetached;
    boolean mHidden;
    boolean mUserVisibleHint = true;
    ViewGroup mContainer;
    View mView;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Object getHost() {
        return mHost;
    }

    public final FragmentActivity requireActivity() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mHost;
    }

    public final Context requireContext() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return mHost;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            throw new IllegalStateException("Fragment " + this + " has not been attached yet.");
        }
        return mChildFragmentManager;
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    public final int getId() {
        return mContainerId;
    }

    public final String getTag() {
        return mTag;
    }

    public View getView() {
        return mView;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final boolean isDetached() {
        return mDetached;
    }

    public final boolean isRemoving() {
        return mRemoving;
    }

    public final boolean isResumed() {
        return mState >= RESUMED;
    }

    public final boolean isHidden() {
        return mHidden;
    }

    public final boolean isVisible() {
        return isAdded() && !isHidden() && mView != null
                && mView.getWindowToken() != null && mView.getVisibility() == View.VISIBLE;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        mUserVisibleHint = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return mUserVisibleHint;
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(requireContext());
    }

    public void onAttach(Context context) {
        Activity activity = mHost;
        if (activity != null) {
            onAttach(activity);
        }
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    void performAttach(FragmentManager fm) {
        mFragmentManager = fm;
        mHost = fm.mHost;
        mParentFragment = fm.mParent;
        mChildFragmentManager = new FragmentManager(mHost, this);
        onAttach((Context) mHost);
    }

    void performCreate() {
        mState = CREATED;
        onCreate(null);
        mChildFragmentManager.dispatchCreate();
    }

    void performCreateView(ViewGroup container) {
        mContainer = container;
        LayoutInflater inflater = onGetLayoutInflater(null);
        mView = onCreateView(inflater, container, null);
        if (mView != null) {
            if (container != null) {
                container.addView(mView);
            }
            if (mHidden) {
                mView.setVisibility(View.GONE);
            }
            onViewCreated(mView, null);
        }
    }

    void performActivityCreated() {
        mState = ACTIVITY_CREATED;
        onActivityCreated(null);
        mChildFragmentManager.dispatchActivityCreated();
    }

    void performStart() {
        mState = STARTED;
        onStart();
        mChildFragmentManager.dispatchStart();
    }

    void performResume() {
        mState = RESUMED;
        onResume();
        mChildFragmentManager.dispatchResume();
    }

    void performPause() {
        mChildFragmentManager.dispatchPause();
        mState = STARTED;
        onPause();
    }

    void performStop() {
        mChildFragmentManager.dispatchStop();
        mState = ACTIVITY_CREATED;
        onStop();
    }

    void performDestroyView() {
        mChildFragmentManager.dispatchDestroyView();
        mState = CREATED;
        onDestroyView();
        if (mContainer != null && mView != null) {
            mContainer.removeView(mView);
        }
        mContainer = null;
        mView = null;
    }

    void performDestroy() {
        mChildFragmentManager.dispatchDestroy();
        mState = INITIALIZING;
        onDestroy();
    }

    void performDetach() {
        onDetach();
        mHost = null;
        mParentFragment = null;
        mFragmentManager = null;
        mChildFragmentManager = null;
    }

    void performSaveInstanceState(Bundle outState) {
        onSaveInstanceState(outState);
        mChildFragmentManager.saveAllState();
    }
}
