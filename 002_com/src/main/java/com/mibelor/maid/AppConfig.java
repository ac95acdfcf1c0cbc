package com.mibelor.maid;

public class AppConfig {}
