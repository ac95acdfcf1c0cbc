package com.mibelor.maid;

public class CommonParams {}
