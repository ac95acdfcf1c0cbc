/*
 * Runs as an AdvTask.Task that records one ad statistics bean on its manager. The bean is dropped
 * unless both the value check and the control check pass. It is then merged into a matching stored
 * record and updated, or stamped with the current time and inserted as new.
 */
package com.mibelor.maid;

import com.mibelor.maid.main.AdvBean;
import com.mibelor.maid.main.Logger2;

class AdvStatisticsManager$1 extends AdvTask.Task {
    final AdvStatisticsManager this$0;
    final AdvBean val$bean;

    AdvStatisticsManager$1(AdvStatisticsManager advStatisticsManager, AdvTask advTask, AdvBean advBean) {
        advTask.super();
        this$0 = advStatisticsManager;
        val$bean = advBean;
    }

    @Override
    protected void execute() {
        Logger2.debug("AdvStatisticsManager", "setBean: " + val$bean.getAdvId() + "  " + val$bean.getEventType());
        Logger2.debug("AdvStatisticsManager", "checkBeanValue(bean)>>>" + this$0.checkBeanValue(val$bean) + "checkConformControl(bean)>>>" + this$0.checkConformControl(val$bean));
        // Both checks are evaluated again here after being logged above, so each runs twice per
        // task.
        if (!this$0.checkBeanValue(val$bean) || !this$0.checkConformControl(val$bean)) {
            return;
        }
        AdvBean savedBean = (AdvBean) this$0.beanDao.query(val$bean);
        // When the queried record fails the same value check, the bean is treated as new and goes
        // to the insert branch.
        if (this$0.checkBeanValue(savedBean)) {
            Logger2.debug("AdvStatisticsManager", "AdvStatisticsManager setBean  checkBeanValue: " + true);
            AdvBean advBean = this$0.beanDao.merge(savedBean, val$bean);
            this$0.beanDao.update(advBean);
            return;
        }
        Logger2.debug("AdvStatisticsManager", "AdvStatisticsManager setBean checkBeanValue: " + false);
        // The timestamp is set only on first insert; a merged record keeps whatever merge returns.
        val$bean.setTimestamp(System.currentTimeMillis());
        this$0.beanDao.insert(val$bean);
    }
}
