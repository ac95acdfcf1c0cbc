package com.galtenor.kxqp.ui;

import androidx.fragment.app.FragmentActivity;

public class ZmFragmentActivity extends FragmentActivity {
}
