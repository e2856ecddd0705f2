/*
 * Single-method callback that receives one integer query result.
 */
package com.baidu.android.pay;

/**
 * 用户信息查询回调，-1 表示查询失败
 */
public interface UserInfoQueryListener {
    public void onQueryComplete(int result);
}
