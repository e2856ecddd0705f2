/*
 * Plain object that behaves like an Activity. getActivity returns the proxy it was attached to,
 * getIntent and setContentView go to that proxy, and WalletProxyActivity calls the empty lifecycle
 * hooks in step with its own.
 */
package com.baidu.wallet.core.plugins.pluginfake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 插件中的页面：代理 Activity 把自己的生命周期交给它，它的内容显示在代理 Activity 中。
 */
public class PluginFakeActivity extends PluginFakeComponent {

    /**
     * Before attach the base context is null, so this returns null and the delegating methods
     * throw.
     */
    public Activity getActivity() {
        return (Activity) getBaseContext();
    }

    public Intent getIntent() {
        return getActivity().getIntent();
    }

    public void setContentView(View view) {
        getActivity().setContentView(view);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
