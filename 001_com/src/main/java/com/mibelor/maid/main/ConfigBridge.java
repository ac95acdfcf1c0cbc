/*
 * Empty subclass of SplashCallback.Base that adds no members or overrides.
 */
package com.mibelor.maid.main;

public class ConfigBridge extends SplashCallback.Base {
}
