/*
 * Runs one wallet-server request. Subclasses supply the URL, method, parameters and bean id.
 * execBean(Class) encodes the parameters, sends them on a new thread, and reports back on the main
 * thread. A nonzero ret goes to onBeanExecFailure with the server code. A zero ret parses content
 * into the given class, checks and stores it, then calls onBeanExecSuccess. Once destroyBean runs,
 * pending results are dropped.
 */
package com.baidu.wallet.core.beans;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.paysdk.PayUtils;
import com.baidu.wallet.core.utils.JsonUtils;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.ResUtils;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 与钱包服务器的一次请求：在后台线程发送，应答 {"ret", "msg", "content"} 解析成响应类后在主线程回调。
 * ret 不为 0 时回调服务器的错误码；网络失败为 -2，应答无法解析或无效为 -3。
 */
public abstract class BaseBean {

    private static final int ERROR_NETWORK = -2;
    private static final int ERROR_RESOLVE = -3;

    protected Context mContext;

    private IBeanResponseCallback mCallback;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile so the flag written by destroyBean is seen by the thread that reads it.
     */
    private volatile boolean mDestroyed = false;

    public BaseBean(Context context) {
        mContext = context;
    }

    public void setResponseCallback(IBeanResponseCallback callback) {
        mCallback = callback;
    }

    public abstract void execBean();

    /** 请求参数（NameValuePair 列表） */
    public abstract List generateRequestParam();

    public abstract int getBeanId();

    /** 0 为 POST，1 为 GET */
    public abstract int getHttpMethod();

    public abstract String getUrl();

    /** 被 BeanManager 移除后不再回调 */
    void destroyBean() {
        mDestroyed = true;
    }

    /**
     * 发送请求，应答的 content 解析为 responseClass。
     */
    public void execBean(final Class<?> responseClass) {
        // Cookie, parameters and URL are captured on the calling thread before the worker starts.
        final String cookie = PayUtils.getCookie(mContext);
        final String params = encodeParams(generateRequestParam());
        final String url = getUrl();
        // Any method value other than 1 is sent as POST.
        final boolean isGet = getHttpMethod() == 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    answer = request(isGet && params.length() > 0
                            ? url + (url.contains("?") ? "&" : "?") + params : url,
                            isGet ? null : params, cookie);
                } catch (IOException e) {
                    LogUtil.d("BaseBean", "request " + url + " failed: " + e);
                    // Any IOException is reported as -2 with the network error text. This includes
                    // an HTTP error status that makes getInputStream throw.
                    postFailure(ERROR_NETWORK, ResUtils.getString(mContext, "wallet_base_net_error"));
                    return;
                }
                handleAnswer(answer, responseClass);
            }
        }).start();
    }

    private void handleAnswer(String answer, Class<?> responseClass) {
        String resolveError = ResUtils.getString(mContext, "wallet_base_resolve_error");
        try {
            JSONObject json = new JSONObject(answer);
            // getInt throws when ret is missing or not a number, which is reported as -3.
            final int ret = json.getInt("ret");
            final String msg = json.optString("msg");
            if (ret != 0) {
                postFailure(ret, msg);
                return;
            }
            final String content = json.optString("content");
            // With a null responseClass, the success callback gets a null response but still
            // receives the raw content string.
            final Object response = responseClass == null ? null
                    : JsonUtils.fromJson(content, responseClass);
            // Only responses implementing IBeanResponse are checked and stored; other objects go
            // straight to the callback.
            if (response instanceof IBeanResponse
                    && !((IBeanResponse) response).checkResponseValidity()) {
                postFailure(ERROR_RESOLVE, resolveError);
                return;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread at delivery time, so a bean destroyed after its
                    // request finished stays silent.
                    if (mDestroyed) {
                        return;
                    }
                    if (response instanceof IBeanResponse) {
                        ((IBeanResponse) response).storeResponse(mContext);
                    }
                    if (mCallback != null) {
                        mCallback.onBeanExecSuccess(getBeanId(), response, content);
                    }
                }
            });
        } catch (JSONException e) {
            LogUtil.d("BaseBean", "bad answer from " + getUrl() + ": " + e);
            postFailure(ERROR_RESOLVE, resolveError);
        }
    }

    /**
     * Failures also go through the main handler, and they are skipped when the bean is destroyed
     * or has no callback.
     */
    private void postFailure(final int errCode, final String errMsg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mCallback != null) {
                    mCallback.onBeanExecFailure(getBeanId(), errCode, errMsg);
                }
            }
        });
    }

    /**
     * Builds a form string of UTF-8 percent-encoded name=value pairs joined by &, e.g.
     * [("a","1"),("b",null)] gives "a=1&b=". A null list gives "". Each element must be a
     * NameValuePair or the cast throws.
     */
    private static String encodeParams(List params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Object param : params) {
                NameValuePair pair = (NameValuePair) param;
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this path is not reached.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /** body 为 null 时发 GET，否则 POST 表单 */
    private static String request(String url, String body, String cookie) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 30-second limits for both connecting and reading.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Reads the whole body in 4 KB chunks until end of stream, then decodes it as UTF-8.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) >= 0) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs after both success and failure.
            conn.disconnect();
        }
    }
}
