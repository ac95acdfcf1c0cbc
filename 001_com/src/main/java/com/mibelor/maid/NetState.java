package com.mibelor.maid;

public class NetState {}
