package com.mibelor.maid.main;

public class AppState {
    public static boolean fromUninstall;
}
