package com.mibelor.maid.main.ad;

public class VipChecker {
}
