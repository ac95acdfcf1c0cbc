package com.mibelor.maid.util.log;

public class LogUtil {}
