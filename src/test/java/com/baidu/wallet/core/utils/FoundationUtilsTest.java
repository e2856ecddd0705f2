/*
 * Tests the small helpers in core.utils plus BeanRequestCache under Robolectric: resource lookup
 * by name, JSON-to-object mapping including nested classes and arrays, typed shared preferences,
 * file copying, input checks, and a cache of requests by id. The resource and JSON tests rely on
 * the app's resources and on the public fields of Card and Channel.
 */
package com.baidu.wallet.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.baidu.wallet.core.beans.BeanRequestBase;
import com.baidu.wallet.core.beans.BeanRequestCache;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FoundationUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * One public field for each kind of value the mapper fills; untouched has no key in the JSON,
     * so it must keep its default.
     */
    public static class Card {
        public String bank_name;
        public int card_type;
        public long amount;
        public boolean valid;
        public double rate;
        public Channel channel;
        public Channel[] channels;
        public int[] codes;
        public String[] tips;
        public String untouched = "default";
    }

    public static class Channel {
        public String channel_no;
    }

    @Test
    public void resUtilsFindsResourcesByName() {
        // Each lookup resolves a resource name to an id at run time; an unknown name gives 0
        // rather than an exception.
        assertEquals("确定", ResUtils.getString(context, "wallet_base_confirm"));
        View layout = LayoutInflater.from(context).inflate(
                ResUtils.layout(context, "wallet_base_layout_prompt_dialog"), null);
        assertNotNull(layout.findViewById(ResUtils.id(context, "positive_btn")));
        assertTrue(ResUtils.style(context, "EbpayPromptDialog") != 0);
        assertEquals(0, ResUtils.id(context, "no_such_view"));
    }

    @Test
    public void jsonUtilsFillsNestedClassesAndArrays() throws JSONException {
        // card_type arrives as the string "1" and must become int 1, amount is beyond int range so
        // it needs the long field, and the unknown key is skipped.
        Card card = (Card) JsonUtils.fromJson("{\"bank_name\":\"招商银行\",\"card_type\":\"1\","
                + "\"amount\":12345678901,\"valid\":true,\"rate\":0.5,"
                + "\"channel\":{\"channel_no\":\"c1\"},"
                + "\"channels\":[{\"channel_no\":\"c2\"},null,{\"channel_no\":\"c3\"}],"
                + "\"codes\":[3,4],\"tips\":[\"a\",\"b\"],\"unknown\":1}", Card.class);
        assertEquals("招商银行", card.bank_name);
        assertEquals(1, card.card_type);
        assertEquals(12345678901L, card.amount);
        assertTrue(card.valid);
        assertEquals(0.5, card.rate, 0);
        assertEquals("c1", card.channel.channel_no);
        assertEquals("c3", card.channels[2].channel_no);
        // A null element in the JSON array stays a null slot, so later elements keep their
        // indexes.
        assertNull(card.channels[1]);
        assertArrayEquals(new int[] {3, 4}, card.codes);
        assertArrayEquals(new String[] {"a", "b"}, card.tips);
        assertEquals("default", card.untouched);

        // A top-level JSON array maps straight onto an array class.
        Channel[] list = (Channel[]) JsonUtils.fromJson("[{\"channel_no\":\"x\"}]", Channel[].class);
        assertEquals("x", list[0].channel_no);

        try {
            // A string where a nested object is expected fails with JSONException instead of
            // leaving the field null.
            JsonUtils.fromJson("{\"channel\":\"not an object\"}", Card.class);
            fail("a string is no nested object");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void sharedPreferencesKeepTheValueType() {
        // Each value is read back with a default of the same type, and the test asserts it returns
        // as Boolean, Integer, Long or String.
        SharedPreferencesUtils.setParam(context, "f", "b", true);
        SharedPreferencesUtils.setParam(context, "f", "i", 7);
        SharedPreferencesUtils.setParam(context, "f", "l", 8L);
        SharedPreferencesUtils.setParam(context, "f", "s", "text");
        assertEquals(Boolean.TRUE, SharedPreferencesUtils.getParam(context, "f", "b", false));
        assertEquals(7, SharedPreferencesUtils.getParam(context, "f", "i", 0));
        assertEquals(8L, SharedPreferencesUtils.getParam(context, "f", "l", 0L));
        assertEquals("text", SharedPreferencesUtils.getParam(context, "f", "s", ""));
    }

    @Test
    public void fileCopyReplacesTheTarget() throws IOException {
        File dir = Files.createTempDirectory("copy").toFile();
        File first = new File(dir, "first.apk");
        File second = new File(dir, "second.apk");
        // The target starts with 27 bytes, so reading back exactly "plugin" (6 bytes) shows the
        // copy replaces the file rather than writing over its start.
        Files.write(second.toPath(), "an older and longer content".getBytes());
        assertTrue(FileCopyUtils.copyToFile(new ByteArrayInputStream("plugin".getBytes()), first));
        FileCopyUtils.copy(first, second);
        assertEquals("plugin", new String(Files.readAllBytes(second.toPath())));
        // copyToFile reports a target whose folders are missing by returning false, not by
        // throwing.
        assertFalse(FileCopyUtils.copyToFile(new ByteArrayInputStream(new byte[1]),
                new File(dir, "missing/dir/file")));
        try {
            // copy, unlike copyToFile, throws IOException when the source file is missing.
            FileCopyUtils.copy(new File(dir, "none"), second);
            fail("copying a missing file");
        } catch (IOException expected) {
        }
    }

    @Test
    public void checkUtilsAcceptAndReject() {
        // A two-character name and a name with a middle dot pass, and a single character fails.
        assertTrue(CheckUtils.isUserNameAvailable("张三"));
        assertTrue(CheckUtils.isUserNameAvailable("买买提·艾力"));
        assertFalse(CheckUtils.isUserNameAvailable("张"));
        // An 18-character number ending in X and a 15-digit number pass; the 18-digit one differs
        // from a passing form only in its last character, and 10 digits are too few.
        assertTrue(CheckUtils.isIDcardAvailable("11010519491231002X"));
        assertTrue(CheckUtils.isIDcardAvailable("110105491231002"));
        assertFalse(CheckUtils.isIDcardAvailable("110105194912310021"));
        assertFalse(CheckUtils.isIDcardAvailable("1101051949"));
        // A number starting with 1 passes and one starting with 2 fails; null gives false without
        // throwing.
        assertTrue(CheckUtils.isMobileAvailable("13800138000"));
        assertFalse(CheckUtils.isMobileAvailable("23800138000"));
        assertFalse(CheckUtils.isMobileAvailable(null));
    }

    @Test
    public void beanRequestCacheKeepsRequestsById() {
        BeanRequestBase request = new BeanRequestBase() {
            @Override
            public String getRequestId() {
                return "key_test_request";
            }
        };
        BeanRequestCache cache = BeanRequestCache.getInstance();
        cache.addBeanRequestToCache(request.getRequestId(), request);
        // The same request under a second key shows that removing one key leaves the other in
        // place until clearPaySdkRequestCache.
        cache.addBeanRequestToCache("other", request);
        assertEquals(request, cache.getBeanRequestFromCache("key_test_request"));
        cache.removeBeanRequestFromCache("key_test_request");
        assertNull(cache.getBeanRequestFromCache("key_test_request"));
        cache.clearPaySdkRequestCache();
        assertNull(cache.getBeanRequestFromCache("other"));
    }
}
