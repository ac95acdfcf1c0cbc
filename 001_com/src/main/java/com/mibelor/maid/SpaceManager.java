package com.mibelor.maid;

public class SpaceManager {}
