package com.mibelor.maid;

public class UidUtil {}
