/*
 * Singleton registry that groups request objects by a caller-chosen tag, so all requests under one
 * tag can be destroyed at once; every method locks the instance.
 */
package com.baidu.wallet.core.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按标签登记请求；移除后的请求不再回调。
 */
public final class BeanManager {

    private static final BeanManager sInstance = new BeanManager();

    private final Map<String, List<BaseBean>> mBeans = new HashMap<String, List<BaseBean>>();

    public static BeanManager getInstance() {
        return sInstance;
    }

    public synchronized void addBean(String tag, BaseBean bean) {
        List<BaseBean> beans = mBeans.get(tag);
        // The first bean under a tag creates its list; adding the same bean twice keeps two
        // entries.
        if (beans == null) {
            beans = new ArrayList<BaseBean>();
            mBeans.put(tag, beans);
        }
        beans.add(bean);
    }

    public synchronized void removeBean(BaseBean bean) {
        if (bean == null) {
            return;
        }
        // The bean is destroyed even if no tag holds it, then one occurrence is dropped from each
        // tag's list; lists that become empty stay in the map.
        bean.destroyBean();
        for (List<BaseBean> beans : mBeans.values()) {
            beans.remove(bean);
        }
    }

    public synchronized void removeAllBeans(String tag) {
        List<BaseBean> beans = mBeans.remove(tag);
        if (beans != null) {
            for (BaseBean bean : beans) {
                bean.destroyBean();
            }
        }
    }
}
