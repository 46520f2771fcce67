/*
 * Keeps one RSA key pair for the app in SpUtil as Base64 text, creating it on first demand. It
 * encrypts short text with the private key, decrypts that text with the public key, and decrypts
 * raw bytes with the private key. Each cryptographic method gets its key through getPublicKey or
 * getPrivateKey, so the first call of any of them may generate and store the pair. Failures are
 * logged and turned into an empty string, false or null rather than thrown.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

    @NonNull
    public static final String TAG = "RSAUtil";

    @Nullable
    public static String getPublicKey(@NonNull Context context) {
        // Generates a 1024-bit pair only when no public key is stored, saving both halves as
        // Base64 without line breaks; a stored public key is returned as is even if the private
        // one is missing.
        try {
            String publickey = SpUtil.getRSAPublicKey(context);
            if (TextUtils.isEmpty(publickey)) {
                KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
                keyPairGen.initialize(1024);
                KeyPair keyPair = keyPairGen.generateKeyPair();
                PrivateKey privateKey = keyPair.getPrivate();
                SpUtil.putRSAPrivateKey(context, Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP));
                publickey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
                SpUtil.putRSAPublicKey(context, publickey);
            }
            return publickey;
        } catch (Throwable e) {
            L.e(TAG, e);
        }
        return "";
    }

    @Nullable
    public static String getPrivateKey(@NonNull Context context) {
        try {
            String privateKey = SpUtil.getRSAPrivateKey(context);
            // Generation here depends on the private key alone and rewrites both stored halves, so
            // a public key handed out earlier stops matching once a new pair is made.
            if (TextUtils.isEmpty(privateKey)) {
                KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
                keyPairGen.initialize(1024);
                KeyPair keyPair = keyPairGen.generateKeyPair();
                PrivateKey pk = keyPair.getPrivate();
                privateKey = Base64.encodeToString(pk.getEncoded(), Base64.NO_WRAP);
                SpUtil.putRSAPrivateKey(context, privateKey);
                SpUtil.putRSAPublicKey(context, Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP));
            }
            return privateKey;
        } catch (Throwable e) {
            L.e(TAG, e);
        }
        return "";
    }

    public static String encryptHUID(@NonNull Context context, @Nullable String rawText) {
        if (rawText == null || rawText.length() == 0) {
            return "";
        }

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // PKCS#1 v1.5 padding limits input to 117 bytes with the 1024-bit keys made here (128
            // minus 11); longer UTF-8 text makes doFinal throw and the method return an empty
            // string.
            PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(getPrivateKey(context), Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            byte[] bytes = cipher.doFinal(rawText.getBytes(StandardCharsets.UTF_8));
            String encrypted = Base64.encodeToString(bytes, Base64.NO_WRAP);
            L.d(TAG, encrypted);
            return encrypted;
        } catch (Throwable e) {
            L.e(TAG, e);
        }

        return "";
    }

    public static String decryptHuid(@NonNull Context context, @Nullable String huid) {
        if (huid == null || huid.length() == 0) {
            return "";
        }

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            String publicKey = getPublicKey(context);
            if (TextUtils.isEmpty(publicKey)) {
                return "";
            }
            // The public half reverses encryptHUID, so a value round-trips only while the same
            // stored pair is in place; wrong or corrupted input ends in the catch and yields an
            // empty string.
            PublicKey pk = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pk);
            byte[] bytes = cipher.doFinal(Base64.decode(huid, Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            L.e(TAG, e);
        }

        return "";
    }

    /**
     * Decrypts the first dataLength bytes of srcData only to log them as hex; the plaintext is
     * discarded and the result just reports success. dataLength larger than srcData.length makes
     * doFinal throw, giving false.
     */
    public static boolean decryptByPrivateKey(@NonNull Context context, @Nullable byte[] srcData, int dataLength) {
        if (srcData == null || srcData.length == 0) {
            return false;
        }
        try {
            String privateKey = getPrivateKey(context);
            if (TextUtils.isEmpty(privateKey)) {
                return false;
            }
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey pk = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pk);
            byte[] data = cipher.doFinal(srcData, 0, dataLength);
            L.d(TAG, "decrypt:" + Bytes2HexString(data));
        } catch (Throwable e) {
            L.e(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Same decryption as decryptByPrivateKey but returns the plaintext, or null on empty input,
     * missing key or any failure.
     */
    public static byte[] decryptByPrivateKey1(@NonNull Context context, @Nullable byte[] srcData, int dataLength) {
        if (srcData == null || srcData.length == 0) {
            return null;
        }
        try {
            String privateKey = getPrivateKey(context);
            if (TextUtils.isEmpty(privateKey)) {
                return null;
            }
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey pk = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pk);
            return cipher.doFinal(srcData, 0, dataLength);
        } catch (Throwable e) {
            L.e(TAG, e);
            return null;
        }
    }

    public final static byte[] hex = "0123456789ABCDEF".getBytes();

    /**
     * Two uppercase digits per byte, high nibble first, no separators; the & 0x0f masks remove
     * sign extension, so byte 0xA5 (-91) shifts to -6, masks to 10 and gives "A5".
     */
    public static String Bytes2HexString(@NonNull byte[] b) {
        byte[] buff = new byte[2 * b.length];
        for (int i = 0; i < b.length; i++) {
            buff[2 * i] = hex[(b[i] >> 4) & 0x0f];
            buff[2 * i + 1] = hex[b[i] & 0x0f];
        }
        return new String(buff);
    }
}
