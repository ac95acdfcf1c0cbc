package com.mibelor.migration;

public class MigrationPathUtil {}
