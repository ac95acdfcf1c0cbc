package com.mibelor.maid.core;

public class FakeDeviceManager {}
