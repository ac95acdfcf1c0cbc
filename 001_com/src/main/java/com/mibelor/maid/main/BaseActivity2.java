package com.mibelor.maid.main;

import android.app.Activity;

public class BaseActivity2 extends Activity {
}
