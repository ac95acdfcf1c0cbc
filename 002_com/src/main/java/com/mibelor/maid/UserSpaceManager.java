package com.mibelor.maid;

public class UserSpaceManager {}
