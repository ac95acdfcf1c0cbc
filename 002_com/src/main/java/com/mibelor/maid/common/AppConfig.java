package com.mibelor.maid.common;

import com.galtenor.kxqp.util.PackageLists;

import java.util.Arrays;
import java.util.List;

public class AppConfig {
    /** The apps this app offers to clone by default. */
    public static final List<String> defaultAppList = Arrays.asList(PackageLists.defaultPackages);
}
