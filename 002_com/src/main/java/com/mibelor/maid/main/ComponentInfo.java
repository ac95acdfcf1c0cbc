package com.mibelor.maid.main;

public class ComponentInfo {
    private final String packageName;
    private final String className;

    public ComponentInfo(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }
}
