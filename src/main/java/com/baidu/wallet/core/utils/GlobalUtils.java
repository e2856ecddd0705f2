/*
 * Static helpers for toasts, managed Activity dialogs and the soft keyboard; the dialog helpers
 * hand the message to the Activity's dialog callbacks in a Bundle under DIALOG_MSG.
 */
package com.baidu.wallet.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 提示、对话框与输入法的常用操作。
 */
public final class GlobalUtils {

    /** 对话框消息在 showDialog 参数里的键，BaseActivity 读取 */
    public static final String DIALOG_MSG = "dialog_msg";

    public static void toast(Context context, CharSequence text) {
        // Toast.makeText needs a thread with a Looper, normally the UI thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示页面的对话框 id；msg 不为空时作为对话框的消息。页面正在关闭时什么都不做。
     */
    public static void safeShowDialog(Activity activity, int id, String msg) {
        // Skipped so that no dialog is attached to a window that is being torn down.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        // A null msg is stored as null; showDialog passes args on to onCreateDialog and
        // onPrepareDialog.
        args.putString(DIALOG_MSG, msg);
        activity.showDialog(id, args);
    }

    /**
     * 关闭页面的对话框 id；对话框从未显示过时也不抛异常。
     */
    public static void safeDismissDialog(Activity activity, int id) {
        if (activity == null) {
            return;
        }
        try {
            activity.dismissDialog(id);
        } catch (IllegalArgumentException e) {
            // 该对话框没有显示过
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view supplies the window token, so the keyboard is
            // still hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInputMethod(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view should hold input focus for this request to take effect.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
