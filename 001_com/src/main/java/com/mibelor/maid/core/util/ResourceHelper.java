package com.mibelor.maid.core.util;

public class ResourceHelper {}
