package com.mibelor.maid.net;

public class UrlHelper {}
