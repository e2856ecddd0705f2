/*
 * Base screen for pages that issue requests: the two IBeanResponseCallback methods pass their
 * arguments unchanged to handleResponse and handleFailure, which do nothing until a subclass
 * overrides them. initActionBar wires an optional title bar that it finds by resource name.
 */
package com.baidu.wallet.core.beans;

import android.view.View;

import com.baidu.wallet.base.widget.BdActionBar;
import com.baidu.wallet.core.BaseActivity;
import com.baidu.wallet.core.utils.ResUtils;

/**
 * 发请求的页面：请求结果交给 handleResponse / handleFailure。
 */
public abstract class BeanActivity extends BaseActivity implements IBeanResponseCallback {

    @Override
    public void onBeanExecSuccess(int beanId, Object response, String content) {
        handleResponse(beanId, response, content);
    }

    @Override
    public void onBeanExecFailure(int beanId, int errCode, String errMsg) {
        handleFailure(beanId, errCode, errMsg);
    }

    /**
     * Empty default, so a subclass overrides only the outcome it needs.
     */
    public void handleResponse(int beanId, Object response, String content) {
    }

    public void handleFailure(int beanId, int errCode, String errMsg) {
    }

    /** 标题栏 bdactionbar：标题取名为 titleName 的字符串，左边返回 */
    protected void initActionBar(String titleName) {
        BdActionBar bar = (BdActionBar) findViewById(ResUtils.id(getActivity(), "bdactionbar"));
        // Layouts without this bar are allowed; the title and the back action are then skipped.
        if (bar == null) {
            return;
        }
        bar.setTitle(ResUtils.string(getActivity(), titleName));
        bar.setLeftZoneOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
