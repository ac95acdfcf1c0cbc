package com.mibelor.maid;

public class ContextProvider {}
