package com.mibelor.maid.main;

public class AdFlowUtil {
}
