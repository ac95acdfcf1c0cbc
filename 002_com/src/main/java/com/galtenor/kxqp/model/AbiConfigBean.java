package com.galtenor.kxqp.model;

import java.util.List;

/**
 * The server's ABI config: which packages have a 64-bit or a 32-bit build to offer, and where.
 */
public class AbiConfigBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AbiConfigBean{data=" + data + '}';
    }

    public static class DataBean {
        private List<String> support64pkg;
        private List<String> support32pkg;
        private List<PkgBean> pkg64List;
        private List<PkgBean> pkg32List;

        public List<String> getSupport64pkg() {
            return support64pkg;
        }

        public List<String> getSupport32pkg() {
            return support32pkg;
        }

        public List<PkgBean> getPkg64List() {
            return pkg64List;
        }

        public List<PkgBean> getPkg32List() {
            return pkg32List;
        }

        @Override
        public String toString() {
            return "DataBean{support64pkg=" + support64pkg + ", support32pkg=" + support32pkg + '}';
        }

        public static class PkgBean {
            private String pkg;
            private String ver;
            private String url;

            public String getPkg() {
                return pkg;
            }

            public String getVer() {
                return ver;
            }

            public String getUrl() {
                return url;
            }

            @Override
            public String toString() {
                return "PkgBean{pkg='" + pkg + "', ver='" + ver + "', url='" + url + "'}";
            }
        }
    }
}
