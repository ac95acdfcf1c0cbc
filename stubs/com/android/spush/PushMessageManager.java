// Stand-in for com.android.spush.PushMessageManager (private push SDK): reads the messages kept in PushDbHelper, called members only.
package com.android.spush;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PushMessageManager {
    private static final PushMessageManager INSTANCE = new PushMessageManager();

    public interface MessageCallback {
        void onMessages(List<NotificationItem> list);

        class NotificationItem {
            private final int state;

            public NotificationItem(int state) {
                this.state = state;
            }

            public int getState() {
                return state;
            }
        }
    }

    public static PushMessageManager getInstance() {
        return INSTANCE;
    }

    public void queryMessages(Context context, MessageCallback callback) {
        List<MessageCallback.NotificationItem> items = new ArrayList<>();
        try (Cursor cursor = PushDbHelper.getInstance(context).query(PushConstants.MESSAGE_TABLE)) {
            int readIndex = cursor.getColumnIndex("read");
            while (cursor.moveToNext()) {
                items.add(new MessageCallback.NotificationItem(cursor.getInt(readIndex)));
            }
        }
        callback.onMessages(items);
    }
}
