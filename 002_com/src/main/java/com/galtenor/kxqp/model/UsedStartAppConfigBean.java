package com.galtenor.kxqp.model;

import java.util.ArrayList;
import java.util.List;

/** The start-app tips already shown (or silenced), one entry a package. */
public class UsedStartAppConfigBean {
    private List<UsedDataBean> data = new ArrayList<>();

    public List<UsedDataBean> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public static class UsedDataBean {
        private String pkg;
        private int tip_id;
        private int count;

        public UsedDataBean(String pkg, int tip_id, int count) {
            this.pkg = pkg;
            this.tip_id = tip_id;
            this.count = count;
        }

        public String getPkg() {
            return pkg;
        }

        public int getTip_id() {
            return tip_id;
        }

        public void setTip_id(int tip_id) {
            this.tip_id = tip_id;
        }
    }
}
