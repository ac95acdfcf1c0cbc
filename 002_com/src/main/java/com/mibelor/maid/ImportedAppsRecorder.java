package com.mibelor.maid;

public class ImportedAppsRecorder {}
