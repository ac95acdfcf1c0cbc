package com.mibelor.maid.wra;

public class PMW {}
