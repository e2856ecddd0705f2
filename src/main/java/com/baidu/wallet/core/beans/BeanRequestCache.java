/*
 * Process-wide singleton map from request id to request data; each method locks the instance, so
 * pages on different threads work on the same entries.
 */
package com.baidu.wallet.core.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付流程中各页面共享的请求数据。
 */
public final class BeanRequestCache {

    private static final BeanRequestCache sInstance = new BeanRequestCache();

    private final Map<String, BeanRequestBase> mCache = new HashMap<String, BeanRequestBase>();

    public static BeanRequestCache getInstance() {
        return sInstance;
    }

    public synchronized void addBeanRequestToCache(String id, BeanRequestBase request) {
        // A second request under the same id replaces the first; reading an absent id returns
        // null.
        mCache.put(id, request);
    }

    public synchronized BeanRequestBase getBeanRequestFromCache(String id) {
        return mCache.get(id);
    }

    public synchronized void removeBeanRequestFromCache(String id) {
        mCache.remove(id);
    }

    /** 支付流程结束或重来时清空 */
    public synchronized void clearPaySdkRequestCache() {
        mCache.clear();
    }
}
