package com.mibelor.maid.common.url;

public class UrlBuilder {}
