package com.mibelor.maid.ad;

public interface OnAppSelectedListener {}
