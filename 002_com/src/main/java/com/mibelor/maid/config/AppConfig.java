package com.mibelor.maid.config;

public class AppConfig {}
