package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the screens that name their layout and views by resource name: setContentLayout inflates the layout,
 * then runs initViews and initListeners; bindClick routes a view's clicks, tagged, to onClick.
 */
public abstract class TemplateActivity extends BaseActivity implements View.OnClickListener {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    protected void setContentLayout(String layoutName) {
        setContentView(getResources().getIdentifier(layoutName, "layout", getPackageName()));
        initViews();
        initListeners();
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    protected View findView(String idName) {
        return findViewById(getResources().getIdentifier(idName, "id", getPackageName()));
    }

    protected void bindClick(View view, int tag) {
        view.setTag(tag);
        view.setOnClickListener(this);
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void openActivity(Intent intent) {
        startActivity(intent);
    }
}
