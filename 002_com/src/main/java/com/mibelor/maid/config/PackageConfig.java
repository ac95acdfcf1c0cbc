package com.mibelor.maid.config;

public class PackageConfig {}
