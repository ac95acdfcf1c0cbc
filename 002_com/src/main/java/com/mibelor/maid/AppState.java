package com.mibelor.maid;

public class AppState {}
