package com.mibelor.maid;

public class ResourceHelper {}
