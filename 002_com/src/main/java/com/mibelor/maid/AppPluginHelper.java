package com.mibelor.maid;

public class AppPluginHelper {}
