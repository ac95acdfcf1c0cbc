package com.mibelor.maid.core.support;

public class SplashAdManager {}
