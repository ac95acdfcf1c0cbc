package com.mibelor.maid.admin;

public class AppAdminChecker {}
