/*
 * Numeric event codes that the plugin-upgrade handlers pass to StateMachine.sendEvent, with a
 * reverse lookup from a code back to its constant.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

public enum EventEnum {
    EVENT_INIT(0), EVENT_SLIENTDOWNLOAD(1),
    EVENT_FORCEDOWNLOAD(2), EVENT_DOWNLOADCOMPLETE(3), EVENT_LOAD(4);
    private int mEventId;

    private EventEnum(int eventId) {
        mEventId = eventId;
    }

    /**
     * Linear search over all constants. It returns null for a code that has no constant, for
     * example 5.
     */
    public EventEnum getEventEnum(int value) {
        for (EventEnum eventEnum : EventEnum.values()) {
            if (eventEnum.mEventId == value) {
                return eventEnum;
            }
        }
        return null;
    }

    public int getValue() {
        return mEventId;
    }

}
