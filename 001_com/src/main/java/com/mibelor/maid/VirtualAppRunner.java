package com.mibelor.maid;

public class VirtualAppRunner {}
