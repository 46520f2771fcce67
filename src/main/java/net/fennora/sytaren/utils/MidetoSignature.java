/*
 * Encrypts and decrypts strings with AES in CBC mode, deriving both the key and the IV from one
 * passphrase. aesEncrypt Base64-encodes the ciphertext without line breaks and aesDecrypt reverses
 * that, so the two round-trip for the same passphrase.
 */
package net.fennora.sytaren.utils;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MidetoSignature {

    /**
     * Plaintext bytes use the platform default charset, which new String in aesDecrypt matches.
     */
    public static String aesEncrypt(String key, String text) throws Exception {
        Key secretKey = getKey(key);
        @SuppressLint("GetInstance") Cipher encrypt = Cipher.getInstance("AES/CBC/PKCS7Padding");
        IvParameterSpec iv = getIv(key);
        encrypt.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        byte[] encrypted = encrypt.doFinal(text.getBytes());
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String aesDecrypt(String key, String text) throws Exception {
        Key secretKey = getKey(key);
        @SuppressLint("GetInstance") Cipher encrypt = Cipher.getInstance("AES/CBC/PKCS7Padding");
        IvParameterSpec iv = getIv(key);
        encrypt.init(Cipher.DECRYPT_MODE, secretKey, iv);
        byte[] decode = Base64.decode(text, Base64.NO_WRAP);
        byte[] decry = encrypt.doFinal(decode);
        return new String(decry);
    }

    public static Key getKey(String key) throws NoSuchAlgorithmException {
        MessageDigest digest =  MessageDigest.getInstance("MD5");
        // An MD5 digest is 16 bytes, so the result is an AES-128 key, and the same passphrase
        // always yields the same key.
        byte[] md5Digest = digest.digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(md5Digest, "AES");
    }

    public static IvParameterSpec getIv(String key) {
        String convert = MD5Utils.Md5(key);
        // IV is the second half of the key's MD5 hex string
        byte[] bArr = convert.length() >= 32 ? convert.substring(16, 32).getBytes(StandardCharsets.UTF_8) : new byte[0];
        return new IvParameterSpec(bArr, 0, bArr.length);
    }

}
