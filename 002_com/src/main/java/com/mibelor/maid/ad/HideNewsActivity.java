package com.mibelor.maid.ad;

public class HideNewsActivity {}
