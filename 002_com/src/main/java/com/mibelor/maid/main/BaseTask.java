package com.mibelor.maid.main;

import android.view.View;

public abstract class BaseTask implements View.OnClickListener {
}
