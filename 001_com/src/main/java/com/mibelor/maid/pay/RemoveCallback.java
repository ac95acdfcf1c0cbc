package com.mibelor.maid.pay;

public interface RemoveCallback {}
