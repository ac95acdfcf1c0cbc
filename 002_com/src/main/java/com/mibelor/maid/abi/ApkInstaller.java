package com.mibelor.maid.abi;

public class ApkInstaller {}
