package com.mibelor.maid.core;

public interface PluginLoadCallback {}
