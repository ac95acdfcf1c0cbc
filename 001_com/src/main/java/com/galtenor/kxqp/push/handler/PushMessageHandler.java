package com.galtenor.kxqp.push.handler;

import com.mibelor.maid.main.PushMessage;

// 责任链：类型相同的处理器处理消息，否则交给下一个
public abstract class PushMessageHandler {
    private final String type;
    private PushMessageHandler next;

    public PushMessageHandler(String type) {
        this.type = type;
    }

    public PushMessageHandler setNext(PushMessageHandler next) {
        this.next = next;
        return next;
    }

    public boolean dispatch(String type, PushMessage message) {
        if (this.type.equals(type)) {
            handle(message);
            return true;
        }
        return next != null && next.dispatch(type, message);
    }

    public abstract void handle(PushMessage message);
}
