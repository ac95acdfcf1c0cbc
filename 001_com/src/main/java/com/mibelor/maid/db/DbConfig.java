package com.mibelor.maid.db;

public class DbConfig {}
