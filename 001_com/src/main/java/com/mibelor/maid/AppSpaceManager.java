package com.mibelor.maid;

public class AppSpaceManager {}
