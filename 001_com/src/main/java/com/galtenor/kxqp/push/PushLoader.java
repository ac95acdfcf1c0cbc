package com.galtenor.kxqp.push;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

public class PushLoader {
    private static final String SP_FILE = "push_loader";
    private static final String KEY_MANUFACTURER_IDS = "manufacturer_msg_ids";

    // 消息是否经厂商通道送达（厂商通道收到的消息 id 记在 push_loader 里）
    public static boolean checkIsManufacturerPush(Context context, int msgId) {
        Set<String> ids = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
                .getStringSet(KEY_MANUFACTURER_IDS, Collections.<String>emptySet());
        return ids.contains(String.valueOf(msgId));
    }
}
