package com.galtenor.kxqp.util;

/**
 * Reflection entry point: the class loader that reflective lookups go through.
 */
public class Reflecting {
    public static ClassLoader mClassLoader;
}
