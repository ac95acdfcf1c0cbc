package com.mibelor.maid;

public class GameInfo {}
