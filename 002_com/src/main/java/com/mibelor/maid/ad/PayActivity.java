package com.mibelor.maid.ad;

public class PayActivity {}
