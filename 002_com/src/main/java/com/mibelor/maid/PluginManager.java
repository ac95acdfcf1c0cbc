package com.mibelor.maid;

public class PluginManager {}
