package com.mibelor.maid;

public class HelpDataLoader {}
