package com.mibelor.maid;

public class DownloadCompService {}
