package com.mibelor.maid.main;

public class MainHelper {
}
