package com.mibelor.maid.common.callback;

public interface MessageCallback {}
