package com.mibelor.maid;

public class ActionState {}
