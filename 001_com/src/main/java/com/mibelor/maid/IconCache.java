package com.mibelor.maid;

public class IconCache {}
