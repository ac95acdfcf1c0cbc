package com.mibelor.maid;

public class BadgeInfo {}
