package com.mibelor.maid.common;

public class AppConfig {}
