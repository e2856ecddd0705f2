/*
 * Resolves resource ids by name and type inside the context's own package through
 * Resources.getIdentifier. The typed helpers only fix the type argument, while getString and
 * getColor go one step further and fetch the resource value.
 */
package com.baidu.wallet.core.utils;

import android.content.Context;

/**
 * 按名字查找资源（在 context 的包里）。
 */
public final class ResUtils {

    /**
     * getIdentifier returns 0 when nothing matches, and getString and getColor pass that 0
     * straight on, where the lookup fails with Resources.NotFoundException.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int id(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int string(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int layout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int style(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int drawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(string(context, name));
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, name, "color"), null);
    }
}
