/*
 * Parses an OTA file name of the form sid.version.suffix into its three parts.
 */
package net.fennora.sytaren.common.ftp;

import androidx.annotation.NonNull;

public class OtaLocalFileData {

    public final String sid;
    public final int version;
    public final String suffix;

    public OtaLocalFileData(@NonNull String fileName) {
        // Splits on literal dots. For example, "abc.12.apk" gives sid "abc", version 12 and suffix
        // "apk". A name such as "abc.apk" or "abc.12." (split drops trailing empty parts) throws
        // IndexOutOfBoundsException, and a non-numeric middle part throws NumberFormatException.
        String[] separate = fileName.split("\\.");
        if (separate.length == 3) {
            this.sid = separate[0];
            this.version = Integer.parseInt(separate[1]);
            this.suffix = separate[2];
        } else {
            throw new IndexOutOfBoundsException("fileName format error: " + fileName);
        }
    }

    public String getSid() {
        return sid;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "OtaLocalFileData{" +
                "sid='" + sid + '\'' +
                ", version=" + version +
                ", suffix='" + suffix + '\'' +
                '}';
    }
}
