package com.mibelor.maid.pay;

public class PrivacyManager {}
