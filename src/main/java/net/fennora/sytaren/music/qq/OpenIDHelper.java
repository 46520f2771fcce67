package net.fennora.sytaren.music.qq;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.config.local.EcConfigData;
import net.fennora.sytaren.config.local.QQMusic;
import net.fennora.sytaren.utils.L;

/**
 * The QQ Music API's authorisation: the app sends its id and a nonce encrypted with QQ Music's
 * public key; QQ Music answers with the open id and token encrypted with the app's public key,
 * signed over the nonce with its own key. The keys come from the SDK config (thirdKey.qqMusic);
 * without them nothing is encrypted and no answer passes.
 */
public class OpenIDHelper {
    private static final String TAG = "OpenIDHelper";
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    /** RSA 1024 takes at most 117 bytes a block with PKCS#1 padding, and gives 128. */
    private static final int ENCRYPT_BLOCK = 117;
    private static final int DECRYPT_BLOCK = 128;

    @Nullable
    private static QQMusic keys() {
        EcConfigData data = KeyConfig.sdkConfig().getData();
        return data == null || data.getThirdKey() == null ? null : data.getThirdKey().getQqMusic();
    }

    /**
     * {"appId", "nonce"} encrypted for QQ Music; null without keys.
     */
    @Nullable
    public static String getEncryptString(String nonce) {
        QQMusic keys = keys();
        if (keys == null || TextUtils.isEmpty(keys.getPublicKey())) {
            L.w(TAG, "no QQ Music keys");
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("appId", keys.getAppId());
            json.put("nonce", nonce);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(keys.getPublicKey(), Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(blocks(cipher, json.toString().getBytes(StandardCharsets.UTF_8), ENCRYPT_BLOCK), Base64.NO_WRAP);
        } catch (Exception e) {
            L.e(TAG, e);
            return null;
        }
    }

    /**
     * QQ Music's answer decrypted with the app's private key; null when it can't be.
     */
    @Nullable
    public static String decryptQQMEncryptString(@Nullable String encryptString) {
        QQMusic keys = keys();
        if (keys == null || TextUtils.isEmpty(keys.getPrivateKey()) || TextUtils.isEmpty(encryptString)) {
            return null;
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(keys.getPrivateKey(), Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(blocks(cipher, Base64.decode(encryptString, Base64.DEFAULT), DECRYPT_BLOCK), StandardCharsets.UTF_8);
        } catch (Exception e) {
            L.e(TAG, e);
            return null;
        }
    }

    /**
     * Whether sign is QQ Music's SHA1withRSA signature over nonce.
     */
    public static boolean checkQMSign(@Nullable String sign, @Nullable String nonce) {
        QQMusic keys = keys();
        if (keys == null || TextUtils.isEmpty(keys.getPublicKey()) || TextUtils.isEmpty(sign) || nonce == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(keys.getPublicKey(), Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(nonce.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            L.e(TAG, e);
            return false;
        }
    }

    private static byte[] blocks(Cipher cipher, byte[] input, int block) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += block) {
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return out.toByteArray();
    }
}
