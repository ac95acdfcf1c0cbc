package com.mibelor.maid.util;

public class EventTracker {}
