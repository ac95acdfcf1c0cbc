package com.galtenor.kxqp.yingyongbao.ui.view;

public class DownProgress {
}
