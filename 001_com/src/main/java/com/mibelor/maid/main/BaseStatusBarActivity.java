package com.mibelor.maid.main;

import androidx.fragment.app.FragmentActivity;

public class BaseStatusBarActivity extends FragmentActivity {
}
