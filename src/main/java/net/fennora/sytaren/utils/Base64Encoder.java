package net.fennora.sytaren.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, without line breaks: request bodies are sent encoded, built-in settings
 * are stored encoded.
 */
public class Base64Encoder {

    /**
     * Set by the environment for the servers that take AES bodies. This build has no HTTP
     * password (BuildConfigBridge.getHttpPassword is empty), so bodies go as plain Base64 to all.
     */
    public static volatile boolean aesEncode;

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
