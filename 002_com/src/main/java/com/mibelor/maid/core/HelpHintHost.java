package com.mibelor.maid.core;

public interface HelpHintHost {}
