/*
 * Returns the smaller of NotchUtils.dpToPx(context, 360) and NotchUtils.getScreenWidth(context),
 * and logs the first value under the tag ScreenChangeHelper.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;

import com.mibelor.maid.main.Logger;
import com.mibelor.maid.pay.NotchUtils;

public class ScreenSizeHelper {

    public static int getBoundedWidth(Context context) {
        int boundedWidth = NotchUtils.dpToPx(context, 360.0F);
        int boundedWidth2 = NotchUtils.getScreenWidth(context);
        Logger.info("ScreenChangeHelper",String.format("%s",boundedWidth));
        return boundedWidth < boundedWidth2 ? boundedWidth : boundedWidth2;
    }
}
