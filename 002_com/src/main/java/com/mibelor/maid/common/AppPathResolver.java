package com.mibelor.maid.common;

public class AppPathResolver {}
