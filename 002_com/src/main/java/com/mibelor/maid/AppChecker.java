package com.mibelor.maid;

public class AppChecker {}
