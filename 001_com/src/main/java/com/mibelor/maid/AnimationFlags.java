package com.mibelor.maid;

public class AnimationFlags {}
