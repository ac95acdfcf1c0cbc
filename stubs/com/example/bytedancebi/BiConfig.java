// Stand-in for com.example.bytedancebi.BiConfig (private analytics SDK): called members only.
package com.example.bytedancebi;

public class BiConfig {
    final String appId;
    final int firstApkVersion;
    final int currentApkVersion;
    final int versionCode;
    final int mainChannel;
    final int subChannel;
    final String oaid;
    final String abi;

    private BiConfig(Builder builder) {
        this.appId = builder.appId;
        this.firstApkVersion = builder.firstApkVersion;
        this.currentApkVersion = builder.currentApkVersion;
        this.versionCode = builder.versionCode;
        this.mainChannel = builder.mainChannel;
        this.subChannel = builder.subChannel;
        this.oaid = builder.oaid;
        this.abi = builder.abi;
    }

    @Override
    public String toString() {
        return "BiConfig{appId=" + appId + ", firstApkVersion=" + firstApkVersion
                + ", currentApkVersion=" + currentApkVersion + ", versionCode=" + versionCode
                + ", mainChannel=" + mainChannel + ", subChannel=" + subChannel
                + ", oaid=" + oaid + ", abi=" + abi + "}";
    }

    public static class Builder {
        private String appId;
        private int firstApkVersion;
        private int currentApkVersion;
        private int versionCode;
        private int mainChannel;
        private int subChannel;
        private String oaid;
        private String abi;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setFirstApkVersion(int firstApkVersion) {
            this.firstApkVersion = firstApkVersion;
            return this;
        }

        public Builder setCurrentApkVersion(int currentApkVersion) {
            this.currentApkVersion = currentApkVersion;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setMainChannel(int mainChannel) {
            this.mainChannel = mainChannel;
            return this;
        }

        public Builder setSubChannel(int subChannel) {
            this.subChannel = subChannel;
            return this;
        }

        public Builder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder setAbi(String abi) {
            this.abi = abi;
            return this;
        }

        public BiConfig build() {
            return new BiConfig(this);
        }
    }
}
