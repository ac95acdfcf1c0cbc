package com.mibelor.maid;

public class PluginEngine {}
