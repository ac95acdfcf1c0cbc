package com.mibelor.maid;

public class AppItem {}
