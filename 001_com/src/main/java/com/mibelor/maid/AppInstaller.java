package com.mibelor.maid;

public class AppInstaller {}
