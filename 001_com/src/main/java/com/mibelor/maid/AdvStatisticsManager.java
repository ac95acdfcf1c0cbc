package com.mibelor.maid;

import com.mibelor.maid.main.AdvBean;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdvStatisticsManager {
    final AdvBeanDao beanDao = new AdvBeanDao();
    private final AdvTask advTask = new AdvTask();
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBean(AdvBean bean) {
        advTask.post(new AdvStatisticsManager$1(this, advTask, bean));
    }

    boolean checkBeanValue(AdvBean bean) {
        return bean != null && bean.getAdvId() > 0 && bean.getEventType() > 0;
    }

    boolean checkConformControl(AdvBean bean) {
        return enabled;
    }

    static class AdvBeanDao {
        private final Map<String, AdvBean> beans = new LinkedHashMap<>();

        private static String key(AdvBean bean) {
            return bean.getAdvId() + "_" + bean.getEventType();
        }

        synchronized Object query(AdvBean bean) {
            return beans.get(key(bean));
        }

        AdvBean merge(AdvBean saved, AdvBean bean) {
            saved.setData(bean.getData());
            saved.setState(bean.getState());
            saved.setDataOption(bean.geDataOption());
            saved.setReTryTotal(bean.getReTryTotal());
            return saved;
        }

        synchronized void update(AdvBean bean) {
            beans.put(key(bean), bean);
        }

        synchronized void insert(AdvBean bean) {
            beans.put(key(bean), bean);
        }
    }
}
