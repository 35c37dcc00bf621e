/*
 * Encrypts and decrypts bodies with one shared AES key, putting a fresh IV in front of each
 * message so that equal plaintexts give different outputs. decrypt reverses encrypt step by step:
 * it Base64-decodes, takes the first 16 bytes as the IV and decrypts the rest.
 */
package com.zallavan.chattyradio.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The body encoding of the app's HTTP protocol: AES/CBC/PKCS5Padding with the protocol's fixed
 * key, a random 16-byte IV put in front of the cipher text, the whole in Base64 (no wrap). The
 * backend replacement (stubs/backend) uses the same scheme.
 */
public class CryptoUtils {

    /**
     * Sixteen UTF-8 bytes, so the cipher runs as AES-128.
     */
    private static final byte[] KEY = "chattyradio.api1".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            // A new IV on every call. The receiver needs it, which is why it is copied in front of
            // the cipher text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any crypto failure surfaces as an unchecked IllegalStateException; a null input ends
            // up here too.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the input itself when it is empty or not in this encoding (callers log the result
     * before parsing it).
     */
    public static String decrypt(String encoded) {
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Input that decodes to fewer than 16 bytes, an empty string included, fails here and
            // drops to the catch that returns the input.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return encoded;
        }
    }
}
