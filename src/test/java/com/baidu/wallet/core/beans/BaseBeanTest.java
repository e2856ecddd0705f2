/*
 * Runs BaseBean subclasses end to end against a local HTTP server that is started for each test.
 * It checks that a reply is parsed into Answer, validated, stored and handed to the callback, and
 * that a server error code, invalid content and a refused connection each reach onBeanExecFailure.
 * startServer points the wallet_https_host preference at the server's free port, and TestBean
 * builds its URL from that host. handle answers from the request's name parameter and records the
 * Cookie header and the request count. run sleeps and idles the main looper between checks so that
 * a callback posted there is delivered.
 */
package com.baidu.wallet.core.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.DebugConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class BaseBeanTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Volatile because handle writes it on a server thread while the test thread reads it.
     */
    private volatile String seenCookie;
    /**
     * Raised only after a response body is closed, so a value above zero means a request was fully
     * served.
     */
    private volatile int requests;

    /**
     * For the empty-name case the content {} leaves name null, so checkResponseValidity fails and
     * the test expects error -3.
     */
    public static class Answer implements IBeanResponse {
        public String name;
        public boolean stored;

        @Override
        public boolean checkResponseValidity() {
            return name != null;
        }

        @Override
        public void storeResponse(Context context) {
            // Lets the success test see that BaseBean called storeResponse after a valid parse.
            stored = true;
        }
    }

    /** Answers with the name it was sent: "fail" gets an error code, "" an invalid content. */
    private void handle(HttpExchange exchange) throws IOException {
        // Parameters come from the URL query for GET and from the body otherwise; the \A delimiter
        // makes Scanner return the whole stream as one token.
        String query = "GET".equals(exchange.getRequestMethod())
                ? exchange.getRequestURI().getRawQuery()
                : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
        // The leading "?" makes Uri parse the text as a query, so getQueryParameter decodes the
        // value; for the query "name=" it returns "", which selects the empty-content answer.
        String name = Uri.parse("?" + query).getQueryParameter("name");
        // Null when the request carried no Cookie header, which the logout step asserts.
        seenCookie = exchange.getRequestHeaders().getFirst("Cookie");
        // The name is inserted into the JSON unescaped, which holds for the plain names these
        // tests send.
        String answer = "fail".equals(name) ? "{\"ret\":5003,\"msg\":\"请重新登录\"}"
                : name.isEmpty() ? "{\"ret\":0,\"msg\":\"\",\"content\":{}}"
                : "{\"ret\":0,\"msg\":\"\",\"content\":{\"name\":\"" + name + "\"}}";
        byte[] body = answer.getBytes("UTF-8");
        // The length is passed up front so the server sends a fixed-length body instead of a
        // chunked one.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        requests++;
    }

    /**
     * A non-static inner class, so it can pass the test's context to BaseBean and the test can
     * choose the HTTP method value per call.
     */
    private class TestBean extends BaseBean {
        final String name;
        final int method;

        TestBean(String name, int method) {
            super(context);
            this.name = name;
            this.method = method;
        }

        @Override
        public void execBean() {
            // Passing Answer.class is how BaseBean knows which type to parse the content into.
            super.execBean(Answer.class);
        }

        @Override
        public List generateRequestParam() {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("name", name));
            return params;
        }

        @Override
        public int getBeanId() {
            // Result asserts this id in both callbacks, so a change here must be made there too.
            return 7;
        }

        @Override
        public int getHttpMethod() {
            return method;
        }

        @Override
        public String getUrl() {
            // Reads the host that startServer (or the refused-port test) wrote into the debug
            // preference, so each request goes to whatever port is current.
            return DebugConfig.getInstance(mContext).getWalletHttpsHost() + "/api/test";
        }
    }

    /**
     * Holds whichever outcome arrives; run stops polling as soon as response or errCode is set.
     */
    private static class Result implements IBeanResponseCallback {
        Object response;
        Integer errCode;
        String errMsg;

        @Override
        public void onBeanExecSuccess(int beanId, Object response, String content) {
            assertEquals(7, beanId);
            this.response = response;
        }

        @Override
        public void onBeanExecFailure(int beanId, int errCode, String errMsg) {
            assertEquals(7, beanId);
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 keeps the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // commit writes synchronously, so the host is in place before any bean reads it.
        context.getSharedPreferences("wallet_debug_config", Context.MODE_PRIVATE).edit()
                .putString("wallet_https_host", "http://127.0.0.1:" + server.getAddress().getPort())
                .commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Result run(TestBean bean) throws InterruptedException {
        Result result = new Result();
        bean.setResponseCallback(result);
        bean.execBean();
        // Up to 500 rounds of 20 ms, about ten seconds. On timeout the Result comes back empty and
        // the caller's assertions fail on null.
        for (int i = 0; i < 500 && result.response == null && result.errCode == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void successIsParsedStoredAndCarriesTheLogin() throws InterruptedException {
        // A saved login makes the bean send the cookie BDUSS=abc; after logout the same request
        // carries no Cookie header.
        AccountManager.getInstance(context).saveBduss("abc");
        Answer answer = (Answer) run(new TestBean("张三", 0)).response;
        assertEquals("张三", answer.name);
        assertTrue(answer.stored);
        assertEquals("BDUSS=abc", seenCookie);

        AccountManager.getInstance(context).logout();
        assertEquals("李四", ((Answer) run(new TestBean("李四", 1)).response).name);
        assertNull(seenCookie);
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        Result serverError = run(new TestBean("fail", 1));
        assertEquals(5003, (int) serverError.errCode);
        assertEquals("请重新登录", serverError.errMsg);

        // An empty name gets ret 0 with content {}, which Answer rejects, giving error -3.
        assertEquals(-3, (int) run(new TestBean("", 0)).errCode);

        // Opening and closing a socket yields a port with no listener, so the bean's connection is
        // refused and the test expects -2.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        context.getSharedPreferences("wallet_debug_config", Context.MODE_PRIVATE).edit()
                .putString("wallet_https_host", "http://127.0.0.1:" + closed.getLocalPort()).commit();
        assertEquals(-2, (int) run(new TestBean("张三", 0)).errCode);
    }

    @Test
    public void removedBeanCallsBackNoMore() throws InterruptedException {
        TestBean bean = new TestBean("张三", 0);
        // Registered under the tag "page" so that removeAllBeans("page") reaches this bean.
        BeanManager.getInstance().addBean("page", bean);
        Result result = new Result();
        bean.setResponseCallback(result);
        bean.execBean();
        BeanManager.getInstance().removeAllBeans("page");
        // Waits until the server has served the request, then gives any late callback 200 ms and a
        // looper idle to arrive; both fields staying null shows none came.
        for (int i = 0; i < 500 && requests == 0; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests);
        assertNull(result.response);
        assertNull(result.errCode);
    }
}
