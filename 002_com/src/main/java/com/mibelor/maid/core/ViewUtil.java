package com.mibelor.maid.core;

public class ViewUtil {}
