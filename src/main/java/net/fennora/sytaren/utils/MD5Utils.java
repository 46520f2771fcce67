/*
 * Computes MD5 digests as lowercase hex from a string's UTF-8 bytes, a byte array, a file or a
 * stream. The string and byte variants return an empty string for empty input without hashing.
 * Failures are logged and become "" for the string, byte and file variants, and null for the
 * stream variant. Two encoders produce the same 32-character form of a 16-byte digest: the
 * hexDigits lookup table and the nibble arithmetic in convertToHex.
 */
package net.fennora.sytaren.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * Index n holds the hex character for the nibble value n, from 0 to 15.
     */
    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'}; // 用来将字节转换成 16 进制表示的字符
    public static final String TAG = MD5Utils.class.getSimpleName();

    @NonNull
    public static String Md5(@Nullable final String info) {
        String md5Str = "";
        // Null and empty input both return "" before any digest is made.
        if (null == info || info.length() <= 0) {
            return md5Str;
        }

        try {
            // 获得MD5摘要对象
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
            final byte[] results = digest.digest(info.getBytes(StandardCharsets.UTF_8));

            final StringBuilder sb = new StringBuilder();
            for (byte result : results) {
                // Masking is needed because Java bytes are signed. Example: byte -1 becomes 255,
                // so 255 / 16 = 15 gives 'f' and 255 % 16 = 15 gives 'f'. Without the mask the
                // index would be negative.
                sb.append(hexDigits[((result & 0xFF) / 16)]);
                sb.append(hexDigits[((result & 0xFF) % 16)]);
            }
            md5Str = sb.toString();
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return md5Str;
    }

    @SuppressWarnings("unused")
    @NonNull
    public static String Md5(@NonNull final byte[] data) {
        String md5Str = "";
        // An empty array returns "" without hashing.
        if (data.length <= 0) {
            return md5Str;
        }

        try {
            // 获得MD5摘要对象
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
            final byte[] results = digest.digest(data);

            final StringBuilder sb = new StringBuilder();
            for (byte result : results) {
                sb.append(hexDigits[((result & 0xFF) / 16)]);
                sb.append(hexDigits[((result & 0xFF) % 16)]);
            }
            md5Str = sb.toString();
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return md5Str;
    }

    @SuppressWarnings("unused")
    @NonNull
    public static String getFileMD5(@NonNull final File targetFile) {
        // A missing path or a directory returns "" without opening anything.
        if (!targetFile.isFile()) {
            return "";
        }

        try (FileInputStream fis = new FileInputStream(targetFile)) {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            int len;
            byte[] buffer = new byte[8192];

            // Reads in 8192-byte chunks, so the file is never held in memory whole. Only len bytes
            // are fed to the digest, because the last chunk is usually shorter.
            while ((len = fis.read(buffer, 0, 8192)) != -1) {
                digest.update(buffer, 0, len);
            }

            fis.close();
            return convertToHex(digest.digest());
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return "";
    }

    @SuppressWarnings("unused")
    @Nullable
    public static String getInputStreamMD5(@NonNull final InputStream fis) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int len;
            byte[] buffer = new byte[8192];

            while ((len = fis.read(buffer, 0, 8192)) != -1) {
                digest.update(buffer, 0, len);
            }

            fis.close();
            return convertToHex(digest.digest());
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return null;
    }

    public static String convertToHex(@NonNull final byte[] data){
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            // 先高四位，后低四位
            int halfByte = (data[i] >>> 4) & 0x0F;
            int halfCount = 0;
            // The loop runs exactly twice per byte: the high nibble when halfCount is 0, then the
            // low nibble (0xB → 'b' in the example) before breaking at 1.
            while (true) {
                if (halfByte >= 0 && halfByte <= 9) {
                    buffer.append((char) ('0' + halfByte));
                } else {
                    buffer.append((char) ('a' + (halfByte - 10)));
                }
                halfByte = data[i] & 0x0F;
                if (halfCount++ >= 1) {
                    break;
                }
            }
        }
        return buffer.toString();
    }

}
