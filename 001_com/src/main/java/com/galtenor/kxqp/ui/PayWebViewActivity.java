package com.galtenor.kxqp.ui;

import com.mibelor.maid.main.InformActivity;

// 打开 click_url 指向的网页
public class PayWebViewActivity extends InformActivity {
}
