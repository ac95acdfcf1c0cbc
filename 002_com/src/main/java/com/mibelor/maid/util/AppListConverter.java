package com.mibelor.maid.util;

public class AppListConverter {}
