package com.mibelor.maid;

public class ViewBackgroundUtil {}
