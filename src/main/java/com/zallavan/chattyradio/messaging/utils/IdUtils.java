/*
 * Static helpers for the chat: random guest names, email-derived account ids, email and URL
 * checks, compact counters and copying a message's text to the clipboard.
 */
package com.zallavan.chattyradio.messaging.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Patterns;

import com.zallavan.chattyradio.chat.model.MessageModel;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

/** Account ids, guest names and small text helpers of the chat. */
public class IdUtils {

    /** A random guest name, e.g. "guest482913". */
    public static String generateUserName() {
        // nextInt(900000) gives 0 to 899999, so the number always has six digits, from 100000 to
        // 999999.
        return "guest" + (100000 + new Random().nextInt(900000));
    }

    /** The account id of an email: the MD5 hex of the trimmed, lower-case address. */
    public static String hashEmail(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(email.trim().toLowerCase(Locale.ROOT).getBytes("UTF-8"));
            // Signum 1 reads the 16 digest bytes as a positive number. %032x adds back leading
            // zeros the number drops, so the id is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // The Java platform must support both MD5 and UTF-8, so this branch is only reached on
            // a broken runtime.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isUrl(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://"));
    }

    /** 950 -> "950", 1234 -> "1.2K", 2500000 -> "2.5M". */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // Locale.US keeps a dot as the decimal sign. The value is rounded to one place, so
            // 1250 gives "1.3K".
            return String.format(Locale.US, "%.1fK", count / 1000.0);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000.0);
    }

    public static void copyMessage(Activity activity, MessageModel message) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Whatever the clipboard held is replaced with the message text, under the label
        // "message".
        clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getText()));
    }
}
