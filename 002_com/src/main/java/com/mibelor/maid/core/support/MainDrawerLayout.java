package com.mibelor.maid.core.support;

public class MainDrawerLayout {}
