package com.mibelor.maid.process;

public class VmConfigBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int version;
        private String url;
        private String md5;
        private String message;
        private int forceFlag;

        public int getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }

        public String getMessage() {
            return message;
        }

        public int getForceFlag() {
            return forceFlag;
        }
    }
}
