package com.galtenor.kxqp.model;

import java.util.List;

public class StartAppConfigBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String pkg;
        private TipBean tip;

        public String getPkg() {
            return pkg;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public TipBean getTip() {
            return tip;
        }

        public void setTip(TipBean tip) {
            this.tip = tip;
        }

        public static class TipBean {
            private int tip_id;
            private int tip_type;
            private int tip_action;
            private int market;
            private String tip_title;
            private String tip_content;
            private String target_pkg;
            private String tip_url;
            private String tip_h5;

            public int getTip_id() {
                return tip_id;
            }

            public void setTip_id(int tip_id) {
                this.tip_id = tip_id;
            }

            public int getTip_type() {
                return tip_type;
            }

            public void setTip_type(int tip_type) {
                this.tip_type = tip_type;
            }

            public int getTip_action() {
                return tip_action;
            }

            public void setTip_action(int tip_action) {
                this.tip_action = tip_action;
            }

            public int getMarket() {
                return market;
            }

            public void setMarket(int market) {
                this.market = market;
            }

            public String getTip_title() {
                return tip_title;
            }

            public void setTip_title(String tip_title) {
                this.tip_title = tip_title;
            }

            public String getTip_content() {
                return tip_content;
            }

            public void setTip_content(String tip_content) {
                this.tip_content = tip_content;
            }

            public String getTarget_pkg() {
                return target_pkg;
            }

            public void setTarget_pkg(String target_pkg) {
                this.target_pkg = target_pkg;
            }

            public String getTip_url() {
                return tip_url;
            }

            public void setTip_url(String tip_url) {
                this.tip_url = tip_url;
            }

            public String getTip_h5() {
                return tip_h5;
            }

            public void setTip_h5(String tip_h5) {
                this.tip_h5 = tip_h5;
            }
        }
    }
}
