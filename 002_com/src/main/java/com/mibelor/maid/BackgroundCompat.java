package com.mibelor.maid;

public class BackgroundCompat {}
