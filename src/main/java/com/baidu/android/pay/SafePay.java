/*
 * AES-CBC encryption with two keys held by one lazily created instance. A random session key is
 * used by encrypt and returned in Base64 by getpw. A key from a SHA-256 digest is used by
 * localEncrypt and localDecrypt. All four go through crypt, which puts a fresh random IV in front
 * on encryption and reads it back on decryption. Any failure returns an empty string.
 */
package com.baidu.android.pay;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the data the SDK sends (encrypt, with getpw() the key handed along) and of
 * the login it stores on the device (localEncrypt/localDecrypt). Output is Base64 of IV + cipher
 * text.
 */
public final class SafePay {

    private static SafePay instance;

    /**
     * Filled with 16 random bytes when the instance is built, so text from encrypt matches only
     * the getpw value of the same instance.
     */
    private final byte[] mSessionKey = new byte[16];

    /**
     * A 32-byte digest of the class name, of which crypt uses the first 16 bytes. If the digest
     * fails it stays null, the key spec throws inside crypt, and every local call returns "".
     */
    private final byte[] mLocalKey;

    private SafePay() {
        new SecureRandom().nextBytes(mSessionKey);
        byte[] digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(SafePay.class.getName().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLocalKey = digest;
    }

    public static synchronized SafePay getInstance() {
        if (instance == null) {
            instance = new SafePay();
        }
        return instance;
    }

    private static String crypt(int mode, byte[] key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Only the first 16 key bytes are used, so both keys give AES-128.
            SecretKeySpec keySpec = new SecretKeySpec(key, 0, 16, "AES");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                cipher.init(mode, keySpec, new IvParameterSpec(iv));
                byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
                // Layout is the 16-byte IV followed by the cipher text. For example, 5 bytes of
                // text pad to one 16-byte block, giving 32 bytes before Base64.
                byte[] out = new byte[iv.length + data.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(data, 0, out, iv.length, data.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            }
            // Decryption expects that layout: the first 16 decoded bytes are the IV and the rest
            // is cipher text. Shorter input throws, and "" is returned.
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            cipher.init(mode, keySpec, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 用会话密钥加密，接收方用 getpw() 解密
     */
    public String encrypt(String text) {
        return crypt(Cipher.ENCRYPT_MODE, mSessionKey, text);
    }

    /**
     * 会话密钥（Base64）
     */
    public String getpw() {
        return Base64.encodeToString(mSessionKey, Base64.NO_WRAP);
    }

    public String localEncrypt(String text) {
        return crypt(Cipher.ENCRYPT_MODE, mLocalKey, text);
    }

    public String localDecrypt(String text) {
        return crypt(Cipher.DECRYPT_MODE, mLocalKey, text);
    }
}
