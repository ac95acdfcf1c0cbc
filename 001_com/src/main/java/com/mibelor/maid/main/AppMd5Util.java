package com.mibelor.maid.main;

public class AppMd5Util {
}
