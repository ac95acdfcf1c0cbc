package com.mibelor.maid.util;

/**
 * The app log under its util name; one switch for both names.
 */
public class Logger extends com.mibelor.maid.main.Logger {
}
