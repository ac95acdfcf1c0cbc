package com.mibelor.maid.home.support;

public class ResourceUtil {}
