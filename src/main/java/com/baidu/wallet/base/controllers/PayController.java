/*
 * Singleton that ends a standalone card-binding flow on failure. It drops the cached bind request
 * and tells EventBus subscribers of "event_key_bind_fail" the reason.
 */
package com.baidu.wallet.base.controllers;

import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.eventbus.EventBus;

/**
 * 支付与绑卡流程的控制。
 */
public class PayController {

    private static PayController sInstance;

    private PayController() {
    }

    public static synchronized PayController getInstance() {
        if (sInstance == null) {
            sInstance = new PayController();
        }
        return sInstance;
    }

    /**
     * 单独绑卡失败：清除绑卡请求，发出 "event_key_bind_fail" 事件，msg 为失败原因。
     */
    public void bindFail(String msg) {
        BeanRequestCache.getInstance().removeBeanRequestFromCache("key_bind_card_request");
        EventBus eventBus = EventBus.getInstance();
        // The event is created as an inner instance of the bus and carries msg as its payload.
        eventBus.post(eventBus.new Event("event_key_bind_fail", msg));
    }
}
