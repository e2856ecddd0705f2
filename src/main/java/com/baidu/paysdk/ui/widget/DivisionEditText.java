/*
 * Groups typed digits with spaces as the text changes, and lets callers read the text back without
 * them. A TextWatcher strips every space, rebuilds the string with separators, and writes it back
 * only when the result differs. setFormatEnable can switch this off.
 */
package com.baidu.paysdk.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 分段显示的输入框：卡号每 4 位一段，手机号按 3-4-4 分段；getRealText 取去掉空格的内容。
 */
public class DivisionEditText extends EditText {

    /**
     * When false, afterTextChanged leaves the text exactly as it was set.
     */
    private boolean mFormatEnable = true;

    public DivisionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mFormatEnable) {
                    return;
                }
                // The phone layout is chosen from the input type's class bits only, so variations
                // and flags on the input type don't change it.
                boolean phone = (getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE;
                String real = s.toString().replace(" ", "");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < real.length(); i++) {
                    // Phone numbers break before index 3 and 7, e.g. 13812345678 becomes "138 1234
                    // 5678". Other input breaks every four characters, e.g. 6222021234 becomes
                    // "6222 0212 34".
                    if (phone ? (i == 3 || i == 7) : (i > 0 && i % 4 == 0)) {
                        sb.append(' ');
                    }
                    sb.append(real.charAt(i));
                }
                // Replacing the Editable fires afterTextChanged again. On that pass the text
                // already matches, so this check ends the recursion.
                if (!sb.toString().equals(s.toString())) {
                    s.replace(0, s.length(), sb);
                }
            }
        });
    }

    /** 关闭后按原样显示，例如显示“银行 储蓄卡 尾号1234” */
    public void setFormatEnable(boolean enable) {
        mFormatEnable = enable;
    }

    /**
     * Strips every space, including spaces that belong to unformatted text.
     */
    public String getRealText() {
        return getText().toString().replace(" ", "");
    }
}
