/*
 * Sends a phone notification to the car as one binary body: an icon section followed by JSON text.
 * setNotifyInfo supplies the data. preRequest first runs createIconByte to fill iconData, then
 * builds JSON from appName, title, context and dateTime, and joins the two through getSendData.
 * iconData is state shared between these calls, so the order inside preRequest matters.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ECP_P2C_PHONE_NOTIFICATION_MESSAGE
 */
public class ECP_P2C_PHONE_NOTIFICATION_MESSAGE extends SendCmdProcessor {
    private static final String TAG = "ECP_P2C_PHONE_NOTIFICATION_MESSAGE";
    /**
     * These are the flag values for the first byte of the icon section: 0 means no icon follows
     * and 1 means a framed PNG follows.
     */
    public static final int ECP_P2C_PHONE_NOTIFICATION_MESSAGE_NONE_ICON = 0;
    public static final int ECP_P2C_PHONE_NOTIFICATION_MESSAGE_BE_ICON = 1;

    /**
     * This must be set before preRequest, which reads it without a null check.
     */
    public NotifyInfo notifyInfo;

    public byte[] iconData;

    public ECP_P2C_PHONE_NOTIFICATION_MESSAGE(@NonNull Context context) {
        super(context);
    }


    public void setNotifyInfo(NotifyInfo notifyInfo) {
        this.notifyInfo = notifyInfo;
    }

    @Override
    public int preRequest() throws Exception {

        // This must run first because getSendData reads the iconData it fills.
        createIconByte();


        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so null strings in NotifyInfo
            // are simply left out of the JSON.
            jsonObject.put("appName", notifyInfo.getAppName());
            jsonObject.put("title", notifyInfo.getTitle());
            jsonObject.put("context", notifyInfo.getContext());
            jsonObject.put("dateTime", notifyInfo.getDateTime());
        } catch (JSONException e) {
            L.e(TAG, e);
        }

        L.d(TAG, jsonObject.toString());
        mCmdBaseReq.setByteData(getSendData(jsonObject.toString().getBytes()));
        // Returns whatever the base class preRequest returns, after the body has been set.
        return super.preRequest();
    }


    /**
     * This is per-instance scratch space for the 2-byte field, unlike the static buffers in the
     * picture classes.
     */
    public final byte[] formatBytes = new byte[2];


    public final byte[] iconLengthBytes = new byte[4];
    /**
     * A null icon gives a single byte of 0. Otherwise the section is a byte of 1, two bytes
     * holding 1, four bytes holding the PNG length, and then the PNG; a 300-byte PNG gives 307
     * bytes. On IOException the error is logged and iconData keeps its old value.
     */
    public final void createIconByte() {
        if(notifyInfo.getIcon() == null){
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1);
            byteArrayOutputStream.write(ECP_P2C_PHONE_NOTIFICATION_MESSAGE_NONE_ICON);
            iconData = byteArrayOutputStream.toByteArray();
        }else {
            Bitmap icon = notifyInfo.getIcon();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] dataPic = byteArrayOutputStream.toByteArray();
            try {
                ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream(7 + dataPic.length);
                byteArrayOutputStream2.write(ECP_P2C_PHONE_NOTIFICATION_MESSAGE_BE_ICON);
                byteArrayOutputStream2.write(ByteUtils.getIntBytes_2(formatBytes,1));
                byteArrayOutputStream2.write(ByteUtils.getIntBytes(iconLengthBytes,dataPic.length));
                byteArrayOutputStream2.write(dataPic);
                iconData = byteArrayOutputStream2.toByteArray();
            } catch (IOException e) {
                L.e(TAG, e);
            }
        }

    }

    /**
     * Puts the icon section first, followed by the JSON bytes. For example, a 1-byte no-icon
     * section plus 60 JSON bytes gives 61 bytes. Throws if createIconByte has never set iconData.
     */
    public final byte[] getSendData(byte[] data) {
        L.d(TAG,"getSendData iconData.length = " + iconData.length );
        L.d(TAG,"getSendData json.length = " + data.length);
        L.d(TAG,"json  = " + Arrays.toString(data));
        byte[] sendData = new byte[iconData.length + data.length];

        System.arraycopy(iconData,0,sendData,0,iconData.length);
        System.arraycopy(data,0,sendData,iconData.length,data.length);

        return sendData;
    }

    @Override
    public int getCMD() {
        return 132128;
    }

    /**
     * A mutable holder read by preRequest and createIconByte. Its string fields are sent as they
     * are, and icon decides which form the icon section takes.
     */
    public static class NotifyInfo {
        public Bitmap icon;
        public String appName;
        public String title;
        public String context;
        public String dateTime;


        public Bitmap getIcon() {
            return icon;
        }

        public void setIcon(Bitmap icon) {
            this.icon = icon;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dataTime) {
            this.dateTime = dataTime;
        }

        @Override
        public String toString() {
            return "NotifyInfo{" +
                    "icon=" + icon +
                    ", appName='" + appName + '\'' +
                    ", title='" + title + '\'' +
                    ", context='" + context + '\'' +
                    ", dateTime='" + dateTime + '\'' +
                    '}';
        }
    }
}
