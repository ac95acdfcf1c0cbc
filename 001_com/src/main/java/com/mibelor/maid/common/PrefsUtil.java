package com.mibelor.maid.common;

public class PrefsUtil {}
