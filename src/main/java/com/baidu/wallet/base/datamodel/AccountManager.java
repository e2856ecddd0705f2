/*
 * Keeps the wallet's login state as a type and a value in private SharedPreferences, behind one
 * process-wide instance bound to the application context. Saving writes both keys with commit, and
 * logout clears the file. getUser rebuilds a User from the stored value and treats an empty value
 * as logged out.
 */
package com.baidu.wallet.base.datamodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 钱包 SDK 保存的登录态（类型 0 为 BDUSS，1 为 token），存在 SharedPreferences 中。
 */
public final class AccountManager {

    private static final String PREFS_NAME = "wallet_account";
    private static final String KEY_TYPE = "login_type";
    private static final String KEY_VALUE = "login_value";

    private static AccountManager sInstance;

    private Context mContext;

    /** 一个登录账号 */
    public class User {
        public int userType;
        public String tokenValue;

        public User(int userType, String tokenValue) {
            this.userType = userType;
            this.tokenValue = tokenValue;
        }
    }

    private AccountManager(Context context) {
        mContext = context;
    }

    /**
     * Prefers the application context so the singleton does not hold an Activity. Each call
     * rebinds mContext to the latest caller's application context.
     */
    public static synchronized AccountManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (sInstance == null) {
            sInstance = new AccountManager(appContext);
        }
        sInstance.mContext = appContext;
        return sInstance;
    }

    /** 以 user 为当前账号 */
    public static synchronized AccountManager getInstance(Context context, User user) {
        AccountManager manager = getInstance(context);
        // Persists user immediately, overwriting whatever login was stored.
        manager.sync(user);
        return manager;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveBdussOrToken(int type, String value) {
        // commit writes synchronously, so a getUser right after this sees the new values.
        prefs().edit().putInt(KEY_TYPE, type).putString(KEY_VALUE, value).commit();
    }

    public void saveBduss(String bduss) {
        saveBdussOrToken(0, bduss);
    }

    public void sync(User user) {
        saveBdussOrToken(user.userType, user.tokenValue);
    }

    public void logout() {
        prefs().edit().clear().commit();
    }

    /** 当前登录的账号，未登录时为 null */
    public User getUser() {
        SharedPreferences sp = prefs();
        String value = sp.getString(KEY_VALUE, "");
        // An empty stored value counts as no login. The type falls back to 0 if no type key
        // exists.
        return TextUtils.isEmpty(value) ? null : new User(sp.getInt(KEY_TYPE, 0), value);
    }
}
