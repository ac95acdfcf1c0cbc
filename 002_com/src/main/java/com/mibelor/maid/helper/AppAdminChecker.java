package com.mibelor.maid.helper;

public class AppAdminChecker {}
