package com.galtenor.kxqp.util;

/** The 002 names of the app's fixed package lists (com.mibelor.maid.main.PackageLists). */
public class PackageLists {
    /** Popular apps offered for cloning even when the installed-app list does not name them first. */
    public static final String[] defaultPackages = com.mibelor.maid.main.PackageLists.defaultBlackList;

    /** Apps pre-checked in the guide, in order of preference. */
    public static final String[] recommendedPackages = com.mibelor.maid.main.PackageLists.defaultBlackList;
}
