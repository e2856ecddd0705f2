/*
 * Builds a horizontal title bar in code: a back text view at the left, sized to its content, and a
 * title that takes the remaining width through layout weight 1. Both share a 12dp padding. Setters
 * change the title text, color and horizontal alignment, set the back click listener, and can hide
 * the back zone.
 */
package com.baidu.wallet.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.wallet.core.utils.ResUtils;

/**
 * 页面顶部的标题栏：左边返回区，中间标题。
 */
public class BdActionBar extends LinearLayout {

    private final TextView mLeftZone;
    private final TextView mTitle;

    public BdActionBar(Context context) {
        this(context, null);
    }

    public BdActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp converted to pixels for the current screen density, e.g. 24px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        mLeftZone = new TextView(context);
        mLeftZone.setText(ResUtils.string(context, "wallet_base_back"));
        mLeftZone.setPadding(padding, padding, padding, padding);
        addView(mLeftZone, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setPadding(padding, padding, padding, padding);
        // Width 0 with weight 1 lets the title fill whatever space the back zone leaves.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    /** alignment 为 Gravity 的水平值，例如 1 居中 */
    public void setTitleAlignment(int alignment) {
        // Vertical centering is OR-ed in, so callers pass only the horizontal part; e.g. 1 gives
        // CENTER_HORIZONTAL with CENTER_VERTICAL.
        mTitle.setGravity(alignment | Gravity.CENTER_VERTICAL);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setLeftZoneOnClickListener(View.OnClickListener listener) {
        mLeftZone.setOnClickListener(listener);
    }

    public void hideLeftZone() {
        // GONE gives the back zone's width to the title.
        mLeftZone.setVisibility(View.GONE);
    }
}
