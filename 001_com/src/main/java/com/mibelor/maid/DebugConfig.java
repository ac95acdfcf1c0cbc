package com.mibelor.maid;

public class DebugConfig {}
