/*
 * Static helpers for the home screen: choosing the next free virtual-app uid slot for a package, a
 * pay-state check, a click-rate throttle and the top offset below the title bar and status bar.
 * Slot choice reads the current maximum uid from VirtualAppManager and scans InitialData's
 * per-slot app lists. VIP status and AppIdentifier decide where the scan starts and whether slot 0
 * may be returned.
 */
package com.mibelor.maid.home.support;

import android.content.Context;
import android.util.Log;

import com.mibelor.maid.AccountUtils;
import com.mibelor.maid.AppIdentifier;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.home.DensityUtil;
import com.mibelor.maid.main.SpUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.ui.InitialData;

import java.util.List;

public class StreamUidHelper {
    private static StreamUidHelper instance;

    /**
     * 获得一个新的UID
     */

    public static int getNextUid(Context context,String pkg) {
        // flag defaults to one past the highest slot in use and is returned when every scanned
        // slot is taken. Example: maxUid 2 with slots 0 to 2 all holding apps returns 3.
        int allUid = VirtualAppManager.getMaxUid(context);
        int flag = allUid + 1;

        Log.d("MinifyUtil", "getNextUid: maxUid = " + allUid + ", flag = " + flag + ", pkg="+pkg);
        //maxUid代表使用到了第几个uid
        //如果是vip
        boolean isOtherPkg = false;
        boolean isIdentifyPkg = false;
        if (VipManager.isVip(context)) {
            isIdentifyPkg = AppIdentifier.getInstance().isIdentifyPkg(context, pkg);
            isOtherPkg = AppIdentifier.getInstance().isOtherPkg(context, pkg);
        }

        // VIP packages that AppIdentifier marks as identified and not "other" start the scan at
        // slot 1, skipping slot 0.
        int initUid = (isIdentifyPkg && !isOtherPkg) ? 1 : 0;

        int maxAccount = AccountUtils.getMaxAccount(context);
        int maxExtAppNum = AccountUtils.getMaxExtAppNum(context);

        // Only a stored value of exactly 1 enables this; a missing value reads as -1.
        boolean spEnable = SpUtil.getInt(context, "ext_app_info", "enabled", -1) == 1;

        boolean allBlank = true;
        boolean findOriginal = false;
        // A slot counts as taken when its list is non-null and either non-empty or, for slot 0,
        // pkg is among the type-1 apps. The first free slot ends the scan, except that slot 0 is
        // passed over for "other" packages while maxExtAppNum is below maxAccount.
        for (int i = initUid; i <= allUid; i++) {
            List infos = InitialData.getInstance(context).getDownloadedAppList(-1, i);
            if(i == 0) {
                List<AppInfo> originalInfos = InitialData.getInstance(context).getAppsByType(1);
                boolean original = false;
                for(AppInfo info: originalInfos) {
                    if(info.getAppPackageName().equals(pkg)) {
                        original = true;
                        break;
                    }
                }
                if(original) findOriginal = true;
            }
            if (infos != null && (infos.size() != 0 || (i == 0 && findOriginal))) {
                allBlank = false;
            } else if (i != 0 || !isOtherPkg || maxExtAppNum >= maxAccount) {
                flag = i;
                break;
            }
        }

        Log.d("MinifyUtil", "getNextUid: allBlank = " + allBlank + " , isIdentifyPkg = " + isIdentifyPkg+"，flag = "+flag);
        // allBlank means no scanned slot was taken, which includes the case where the loop never
        // ran because maxUid is below the start slot. Example: a non-VIP package with slot 0 taken
        // and slot 1 empty gives allBlank false and returns 1.
        if (allBlank) {
            if (isIdentifyPkg && !isOtherPkg) {
                return 1;
            } else if(isOtherPkg && (maxExtAppNum < maxAccount) && spEnable) {//没有打开开关就不添加
                return flag;
            }else{
                return 0;
            }
        }
        Log.d("MinifyUtil", "getNextUid: flag = " + flag);
        return flag;
    }

    /**
     * 获得对应应用的下一个Uid
     */
    public static int getNextUidForApp(Context context, AppInfo info) {
        return getNextUid(context,info.getAppPackageName());
    }

    /**
     * 检测支付相关状态，目前总是返回false
     */
    public static boolean checkPayState(Context context) {
        // Pay state is on when the pay feature, VIP status or PayUtil says so, and the code/game
        // flag is on when either of those features is on.
        boolean payState = FeatureChecker.isPayFeatureOn(context) || VipManager.isVip(context) || PayUtil.isPay(context);
        boolean codeGame = FeatureChecker.isCodeFeatureOn(context) || FeatureChecker.isGameFeatureOn(context);
        if (!payState && !codeGame) {
            return false;
        }
        // When any of these flags is on, the only extra effect is opening the "alipay"
        // preferences.
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        return false;
    }

    /**
     * 检测是否快速点击
     */
    public static boolean isClickTooFrequent(long[] timers) {
        // Shifts the timestamps left by one and appends the current time, so timers[0] ends up
        // holding the click made timers.length-1 calls earlier. With length 2, a previous click at
        // 1,000 ms and one now at 1,300 ms gives 1,000 ≥ 800, so the call returns true.
        System.arraycopy(timers, 1, timers, 0, timers.length - 1);
        timers[timers.length - 1] = System.currentTimeMillis();
        if(timers[0] >= (System.currentTimeMillis() - 500)) {
            timers[0] = 0;
            return true;
        }
        return false;
    }

    /**
     * 获取顶部的偏移高度
     */
    public static int getTopOffset(Context context) {
        // The title height dimension is resolved to pixels and truncated to an int, then the
        // status bar height is added to it.
        int top = (int) context.getResources().getDimension(com.galtenor.kxqp.res.R.dimen.add_title_height);
        top += DensityUtil.getStatusBarHeight(context);
        return top;
    }
}
