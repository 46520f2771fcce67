package net.fennora.sytaren.personalized;

import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CUSTOM_PROTOCOL;
import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.sdk_communication.IOnCustomDataResponse;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Personalized sound effects and wallpapers of the head unit. Each request is a JSON object
 * {"action": ..., ...} sent to the car as custom data; the car's reply comes back on the main
 * thread: the effect list as JSON text, or a result once a change is done.
 */
public class PersonalizedEffectManager {
    public static final String TAG = "PersonalizedEffectManager";
    public static final int SUB_CMD_PERSONALIZED = 0x30;
    public static final long TIMEOUT = 10_000L;

    private static final PersonalizedEffectManager INSTANCE = new PersonalizedEffectManager();
    /** The car's instrument image (Base64) that a wallpaper is cropped to; null when none. */
    @Nullable
    private String instImageString;

    public static PersonalizedEffectManager getInstance() {
        return INSTANCE;
    }

    public String getInstImageString() {
        return instImageString;
    }

    public void setInstImageString(@Nullable String instImageString) {
        this.instImageString = instImageString;
    }

    public void getSoundEffectList(PersonalizedEffectCallback callback) {
        send(request("sound_list"), callback, true);
    }

    public void listenSoundEffect(int parentIndex, int index, @Nullable PersonalizedEffectCallback callback) {
        send(effect("sound_listen", parentIndex, index), callback, false);
    }

    public void useSoundEffect(int parentIndex, int index, PersonalizedEffectCallback callback) {
        send(effect("sound_use", parentIndex, index), callback, false);
    }

    public void deleteSoundEffect(int parentIndex, int index, PersonalizedEffectCallback callback) {
        send(effect("sound_delete", parentIndex, index), callback, false);
    }

    public void uploadSoundEffect(int parentIndex, int index, String base64, PersonalizedEffectCallback callback) {
        JSONObject json = effect("sound_upload", parentIndex, index);
        put(json, "data", base64);
        send(json, callback, false);
    }

    public void uploadWallpaper(int index, String base64, String previewBase64, PersonalizedEffectCallback callback) {
        JSONObject json = request("wallpaper_upload");
        put(json, "index", index);
        put(json, "data", base64);
        put(json, "preview", previewBase64);
        send(json, callback, false);
    }

    private static JSONObject request(String action) {
        JSONObject json = new JSONObject();
        put(json, "action", action);
        return json;
    }

    private static JSONObject effect(String action, int parentIndex, int index) {
        JSONObject json = request(action);
        put(json, "parentIndex", parentIndex);
        put(json, "index", index);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
    }

    private void send(JSONObject json, @Nullable PersonalizedEffectCallback callback, boolean isQuery) {
        try {
            boolean sent = EcSdkManager.getInstance().sendCustomData(SUB_CMD_PERSONALIZED,
                    json.toString().getBytes(StandardCharsets.UTF_8), TIMEOUT, new IOnCustomDataResponse() {
                        @Override
                        public void onReceive(ECP_C2P_CUSTOM_PROTOCOL response) {
                            if (callback == null) {
                                return;
                            }
                            byte[] data = response.getBody();
                            String text = data == null ? "" : new String(data, StandardCharsets.UTF_8);
                            CBThreadPoolExecutor.runOnMainThread(() -> {
                                if (isQuery) {
                                    callback.onQueryEffectList(text);
                                } else {
                                    callback.onHandleEffectResult();
                                }
                            });
                        }

                        @Override
                        public void onTimeOut() {
                            L.w(TAG, "no answer from the car to " + json.optString("action"));
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            L.e(TAG, throwable);
                        }

                        @Override
                        public void unsupported() {
                            L.w(TAG, "the car takes no personalized effects");
                        }

                        @Override
                        public void onRemove() {
                        }
                    });
            L.d(TAG, "send " + json.optString("action") + " sent=" + sent);
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }
}
