package com.mibelor.maid.main;

public class BaseActivity2 {
}
