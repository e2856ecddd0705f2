/*
 * Singleton whose post only writes the event key and data to the debug log; nothing else receives
 * the event.
 */
package com.baidu.wallet.core.eventbus;

import com.baidu.wallet.core.utils.LogUtil;

/**
 * 页面间的事件通知。目前没有订阅者，事件只记录到日志。
 */
public final class EventBus {

    private static final EventBus sInstance = new EventBus();

    public static EventBus getInstance() {
        return sInstance;
    }

    /**
     * Non-static inner class: an Event is created through an instance, as in
     * EventBus.getInstance().new Event(key, data).
     */
    public class Event {
        public final String mEventKey;
        public final Object mEventObj;

        public Event(String key, Object data) {
            mEventKey = key;
            mEventObj = data;
        }
    }

    public void post(Event event) {
        LogUtil.d("EventBus", "post " + event.mEventKey + " " + event.mEventObj);
    }
}
