package com.mibelor.maid.home;

public class DensityUtil {}
