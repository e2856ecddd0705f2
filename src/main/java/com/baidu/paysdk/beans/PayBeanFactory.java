/*
 * Each case creates the bean whose getBeanId returns that same number. An id not listed, such as 1
 * for DirectPayBean or 262 for SetPwdBean, returns null and registers nothing.
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.beans.BeanManager;

/**
 * 按 id 创建支付相关的 bean，并以页面的 tag 登记到 BeanManager，页面退出时一并移除。
 */
public final class PayBeanFactory {

    private static PayBeanFactory mInstance = null;

    private PayBeanFactory() {
    }

    public static synchronized PayBeanFactory getInstance() {
        if (mInstance == null) {
            mInstance = new PayBeanFactory();
        }
        return mInstance;
    }

    /**
     * Only a created bean is registered under tag, so callers must check for null.
     */
    public BaseBean getBean(Context context, int beanId, String tag) {
        BaseBean bean = null;
        switch (beanId) {
        case 4:
            bean = new GetCardInfoBean(context);
            break;
        case 5:
            bean = new CheckCardInfoBean(context);
            break;
        case 6:
            bean = new BindCardBean(context);
            break;
        case 7:
            bean = new SignChannelListBean(context);
            break;
        case 15:
            bean = new ScoreTipBean(context);
            break;
        case 261:
            bean = new CheckPcPwdBean(context);
            break;
        default:
            break;
        }
        if (bean != null) {
            BeanManager.getInstance().addBean(tag, bean);
        }
        return bean;
    }
}
