package com.galtenor.kxqp.model;

/**
 * The server's answer about the 64-bit assistant package: its newest version and where to get it.
 */
public class AssistantInfoBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AssistantInfoBean{data=" + data + '}';
    }

    public static class Data {
        private String ver_code;
        private String is_force;
        private String down_url;
        private String up_msg;
        private String size;

        public String getVer_code() {
            return ver_code;
        }

        public String getIs_force() {
            return is_force;
        }

        public String getDown_url() {
            return down_url;
        }

        public String getUp_msg() {
            return up_msg;
        }

        public String getSize() {
            return size;
        }

        @Override
        public String toString() {
            return "Data{ver_code='" + ver_code + "', is_force='" + is_force + "', down_url='" + down_url
                    + "', size='" + size + "', up_msg='" + up_msg + "'}";
        }
    }
}
