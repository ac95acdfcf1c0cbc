package com.mibelor.maid.home;

public class AppInfo {}
