package com.mibelor.maid.core.cleanup;

public class CacheCleaner {}
