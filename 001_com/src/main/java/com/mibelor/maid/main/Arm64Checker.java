package com.mibelor.maid.main;

public class Arm64Checker {
}
