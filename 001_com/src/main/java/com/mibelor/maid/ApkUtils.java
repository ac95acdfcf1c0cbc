package com.mibelor.maid;

public class ApkUtils {}
