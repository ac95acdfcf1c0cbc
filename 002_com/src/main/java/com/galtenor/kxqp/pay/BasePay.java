package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public interface BasePay {
    int pay(Activity activity, Map<String, Object> params, PayCallBack callBack);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
