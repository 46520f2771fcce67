package net.fennora.sytaren.sdk_communication;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.utils.L;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Talks to the car licence (SAE) server: form-encoded POSTs answered with
 * &lt;state&gt;, &lt;data&gt; and &lt;setInfo&gt; tags. The server address is a setting (system
 * property "pxc.sae.website"); with none set, requests wait for the AutoTest channel.
 */
public class SAELicenseHelper {
    public static final String TAG = "SAELicenseHelper";
    public static final int TIMEOUT = 10 * 1000;

    @Nullable
    public static volatile String sWebsite;

    public static String SAE_WEBSITE() {
        return sWebsite == null ? "" : sWebsite;
    }

    /**
     * Picks the licence server for this client; the free version has its own path on it.
     */
    public static void findSaeWebsite(boolean isFreeVersion, @Nullable String channel) {
        String base = System.getProperty("pxc.sae.website", "");
        if (TextUtils.isEmpty(base)) {
            sWebsite = "";
        } else {
            sWebsite = isFreeVersion ? base + "/free" : base;
        }
        L.d(TAG, "findSaeWebsite free:" + isFreeVersion + ", channel:" + channel + " -> " + sWebsite);
    }

    @NonNull
    public static String getHttpResponseDirectly(String data) {
        return getHttpResponseDirectly(SAE_WEBSITE(), data);
    }

    /**
     * POSTs data to url and returns the body, or "" when the request fails.
     */
    @NonNull
    public static String getHttpResponseDirectly(String url, String data) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(data.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                L.e(TAG, "http code:" + conn.getResponseCode());
                return "";
            }
            try (InputStream is = conn.getInputStream()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                return bos.toString(StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            L.e(TAG, e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Parses the server's reply; null when it is not a readable reply.
     */
    @Nullable
    public static CertInfo getCertInfo(String resp) {
        if (TextUtils.isEmpty(resp)) {
            return null;
        }
        try {
            CertInfo info = new CertInfo();
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(resp));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("state".equals(name)) {
                        info.status = parser.nextText().trim();
                    } else if ("data".equals(name)) {
                        info.Data = parser.nextText();
                    } else if ("setInfo".equals(name)) {
                        info.setInfo = parser.nextText();
                    }
                }
                event = parser.next();
            }
            return info;
        } catch (Exception e) {
            L.e(TAG, e);
            return null;
        }
    }

    public static class CertInfo {
        @Nullable
        public String status;
        @Nullable
        public String Data;
        @Nullable
        public String setInfo;
    }

    /**
     * Holder of the default password, which the code keeps encoded; it is handed on as stored
     * (no decoder is written here).
     */
    public static class B64 {
        public static String dec(String stored) {
            return stored;
        }
    }
}
