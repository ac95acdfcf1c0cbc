package com.mibelor.maid;

public class PackageUtils {}
