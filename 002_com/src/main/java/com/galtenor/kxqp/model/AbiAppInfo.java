package com.galtenor.kxqp.model;

public class AbiAppInfo {

    public static class Data {

        public static class PackageItem {
            private String packageName;

            public String getPackageName() {
                return packageName;
            }
        }
    }
}
