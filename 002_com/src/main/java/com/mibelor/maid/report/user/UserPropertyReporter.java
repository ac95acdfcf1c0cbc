package com.mibelor.maid.report.user;

public class UserPropertyReporter {}
