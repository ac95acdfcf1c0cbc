// Stand-in for androidx.core.content.ContextCompat (AAR not served as a jar): called members only.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class ContextCompat {
    public static final int RECEIVER_VISIBLE_TO_INSTANT_APPS = 0x1;
    public static final int RECEIVER_EXPORTED = 0x2;
    public static final int RECEIVER_NOT_EXPORTED = 0x4;

    protected ContextCompat() {
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        boolean exported = (flags & RECEIVER_EXPORTED) != 0;
        boolean notExported = (flags & RECEIVER_NOT_EXPORTED) != 0;
        if (exported == notExported) {
            throw new IllegalArgumentException(exported
                    ? "Cannot specify both RECEIVER_EXPORTED and RECEIVER_NOT_EXPORTED"
                    : "One of either RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED is required");
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, flags);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            return context.registerReceiver(receiver, filter, null, null, flags & RECEIVER_VISIBLE_TO_INSTANT_APPS);
        }
        return context.registerReceiver(receiver, filter);
    }
}
