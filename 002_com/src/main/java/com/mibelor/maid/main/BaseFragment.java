package com.mibelor.maid.main;

import androidx.fragment.app.Fragment;

/** Base of the main page's child fragments; changeStyle re-applies the current display style. */
public abstract class BaseFragment extends Fragment {

    public abstract void changeStyle();
}
