package com.mibelor.maid.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

/**
 * 将收到的 extras 转发给 SmtServService 后立即结束
 */
public class MultiRequestActivity extends Activity {


	private boolean started = false;
	private static Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MultiRequestActivity", "onCreate");
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		startSmtServService();
	}

	private void startSmtServService(){
		Log.d("MultiRequestActivity", "startSmtServService");
		Intent src = getIntent();
		Intent smtServIntent = new Intent(this.getPackageName() +".action.ext");
		smtServIntent.setComponent(new ComponentName(this.getPackageName(), "com.galtenor.kxqp.SmtServService"));
		smtServIntent.setPackage(this.getPackageName());
		Bundle old = src.getExtras();
		if (old != null) {
			smtServIntent.putExtras(old);
		}
		startService(smtServIntent);
		this.finish();
	}



}
