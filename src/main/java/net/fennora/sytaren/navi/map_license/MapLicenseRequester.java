/*
 * Sends the activation server three commands, checkstatus, downloadcert and reg, and reports each
 * reply through OnResultListener. Each builder URL-encodes its fields, joining the hardware ID
 * head and tail with a dot. sendRequest sends "cmd=<command>&<params>" to the activation URL and
 * reads state, data and setInfo from the XML reply. Only checkMapLicenseState moves to a pool
 * thread; downLicense and regUuid run on their caller's thread. Local failures use negative
 * states: -10002 for an empty reply, -10003 for an unparsable one, -10006 for an encoding error,
 * and -10007 for any other exception.
 */
package net.fennora.sytaren.navi.map_license;

import androidx.annotation.Nullable;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.sdk_communication.SAELicenseHelper;
import net.fennora.sytaren.utils.L;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MapLicenseRequester {
    public interface OnResultListener {
        void onResult(int state, String data, String setInfo);
    }

    public static void checkMapLicenseState(String hardwareIdHead, String hardwareIdTail, String password
            , String clientSet, OnResultListener listener) {
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            try {
                String format = "client_set=%s&hardware_id=%s&password=%s";
                String info = String.format(format, urlEncode(clientSet)
                        , urlEncode(hardwareIdHead + "." + hardwareIdTail)
                        , urlEncode(password));
                sendRequest("checkstatus", info, listener);
            } catch (UnsupportedEncodingException e) {
                L.e("MapLicenseRequester", e);
                listener.onResult(-10006, "URLEncoder error", "");
            }
        });
    }

    public static void downLicense(String hardwareIdHead, String hardwareIdTail, String password
            , String clientSet, String version, OnResultListener listener) {
        try {
            String format = "client_set=%s&hardware_id=%s&password=%s&version=%s";
            String info = String.format(format, urlEncode(clientSet)
                    , urlEncode(hardwareIdHead + "." + hardwareIdTail)
                    , urlEncode(password)
                    , urlEncode(version));
            sendRequest("downloadcert", info, listener);
        } catch (UnsupportedEncodingException e) {
            L.e("MapLicenseRequester", e);
            listener.onResult(-10006, "URLEncoder error", "");
        }
    }

    public static void regUuid(String hardwareIdHead, String hardwareIdTail, String password
            , String clientSet, String version, OnResultListener listener) {
        try {
            String format = "client_set=%s&hardware_id=%s&password=%s&version=%s&reg_phone_imei=%s";

            MainApplication application = MainApplication.getInstance();
            // If the IMEI is null, urlEncode returns it unchanged and String.format writes the
            // text "null".
            String imei = AppUtil.getImei(application);

            String info = String.format(format, urlEncode(clientSet)
                    , urlEncode(hardwareIdHead + "." + hardwareIdTail)
                    , urlEncode(password)
                    , urlEncode(version)
                    , urlEncode(imei));
            sendRequest("reg", info, listener);
        } catch (UnsupportedEncodingException e) {
            L.e("MapLicenseRequester", e);
            listener.onResult(-10006, "URLEncoder error", "");
        }
    }

    public static void sendRequest(String command, String param, OnResultListener listener) {
        try {
            String url = BuildConfigBridge.getImpl().getEnvironment().getUrlActivate();
            String data = String.format("cmd=%s&%s", command, param);
            String resp = SAELicenseHelper.getHttpResponseDirectly(url, data);
            // the request body carries the password, so it is not logged
            L.c("MapLicenseRequester", "url: " + url + ", resp:" + resp);
            // A null response makes length() throw, and the catch below reports that as -10007.
            if (resp.length() > 0) {
                JSONObject json = parseResponse(resp);
                if (json == null) {
                    listener.onResult(-10003, resp, "");
                } else {
                    // optInt and optString give 0 and an empty string for absent tags, so a reply
                    // without a state element reads as state 0, which is not the success value 1.
                    listener.onResult(json.optInt("state"), json.optString("data"), json.optString("setInfo"));
                }
            } else {
                listener.onResult(-10002, resp, "");
            }
        } catch (Exception e) {
            L.e("MapLicenseRequester", e);
            listener.onResult(-10007, "request error", "");
        }
    }

    @Nullable
    public static JSONObject parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(response));
            int eventCode = xmlPullParser.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        if ("state".equals(nodeName)) {
                            jsonObject.put(nodeName, Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("data".equals(nodeName)) {
                            jsonObject.put(nodeName, xmlPullParser.nextText());
                        } else if ("setInfo".equals(nodeName)) {
                            jsonObject.put(nodeName, xmlPullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventCode = xmlPullParser.next();
            }
            return jsonObject;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String urlEncode(String str) throws UnsupportedEncodingException {
        // Null and empty strings come back unchanged. Others are form-encoded as UTF-8, so "a b"
        // becomes "a+b".
        return (str == null || str.length() <= 0) ? str : URLEncoder.encode(str, StandardCharsets.UTF_8.name());
    }
}
