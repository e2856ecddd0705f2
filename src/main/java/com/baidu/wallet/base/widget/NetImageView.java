/*
 * An ImageView that downloads a bitmap from a URL on its own thread and hands it to the main
 * thread for display.
 */
package com.baidu.wallet.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.wallet.core.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 从网络地址加载图片的 ImageView。
 */
public class NetImageView extends ImageView {

    /**
     * Bound to the main looper because the view may only be changed on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 在后台下载图片，完成后在主线程显示 */
    public void setImageUrl(final String url) {
        // Each call starts a new thread; if calls overlap, whichever download finishes last sets
        // the image.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // A stream that does not decode yields null and leaves the current image
                    // unchanged.
                    if (bitmap != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    // I/O failures are only logged; the view keeps whatever image it had.
                    LogUtil.d("NetImageView", "load " + url + " failed: " + e);
                }
            }
        }).start();
    }
}
