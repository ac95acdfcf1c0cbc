package com.mibelor.maid.abi;

public class AppPackage {}
