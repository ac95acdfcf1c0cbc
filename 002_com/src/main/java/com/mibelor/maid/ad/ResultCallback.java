package com.mibelor.maid.ad;

public interface ResultCallback {}
