/*
 * Regex and checksum validators for name, identity number and mobile number; empty or null input
 * fails each check.
 */
package com.baidu.wallet.core.utils;

import android.text.TextUtils;

/**
 * 用户输入的格式检查。
 */
public final class CheckUtils {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /** 真实姓名：至少两个汉字，可带间隔号 */
    public static boolean isUserNameAvailable(String name) {
        // Whole-string match with a Han character at each end, so a single character fails and two
        // characters pass; separator dots may appear only inside.
        return !TextUtils.isEmpty(name) && name.matches("[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·•]*[\\u4e00-\\u9fa5]");
    }

    /** 身份证号：15 位数字，或 18 位且校验码正确 */
    public static boolean isIDcardAvailable(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted digit sum mod 11 indexes the check codes, so a remainder of 2 requires X; a
        // lowercase x is accepted through toUpperCase.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /** 手机号：1 开头的 11 位数字 */
    public static boolean isMobileAvailable(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("1\\d{10}");
    }
}
