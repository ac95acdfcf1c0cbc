package com.mibelor.maid;

public class ServiceStarter {}
