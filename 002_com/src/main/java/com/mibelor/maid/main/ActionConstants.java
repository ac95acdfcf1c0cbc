package com.mibelor.maid.main;

public class ActionConstants {
    // 从安装结果通知进入
    public static final String FROM_INSTALL_REPORT = "install_report";
}
