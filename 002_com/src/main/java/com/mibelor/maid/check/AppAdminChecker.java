package com.mibelor.maid.check;

public class AppAdminChecker {}
