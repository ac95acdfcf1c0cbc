package com.galtenor.kxqp.config;

import java.util.HashSet;
import java.util.Set;

/** Package names of competing clone apps whose presence on the device is reported; filled from the config. */
public class CompetingProducts {
    public static final Set<String> packages = new HashSet<>();
}
