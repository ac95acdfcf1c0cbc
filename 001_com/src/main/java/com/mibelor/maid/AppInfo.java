package com.mibelor.maid;

public class AppInfo {}
