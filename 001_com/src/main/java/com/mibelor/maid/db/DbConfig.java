package com.mibelor.maid.db;

public class DbConfig {
    public static final int TABLE_VERSION = 1;
}
