/*
 * Decodes payloads received from the HUD into beans or simple values: app-message switches, the
 * call setting, three handshake layouts and a navigation state map. The handshake layouts are read
 * by position from a ByteBuffer over fixed-width fields, and optional tail sections are read only
 * when the array is long enough. When input is too short, the response is returned with no fields
 * filled. All methods are static and keep no state.
 */
package net.fennora.sytaren.hud.protocol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fennora.sytaren.hud.protocol.bean.AppMessageConfig;
import net.fennora.sytaren.hud.protocol.bean.BleHandShakeInnerResponse;
import net.fennora.sytaren.hud.protocol.bean.BleHandShakeOldResponse;
import net.fennora.sytaren.hud.protocol.bean.BleHandShakeOuterResponse;
import net.fennora.sytaren.hud.protocol.bean.BleHandShakeResponse;
import net.fennora.sytaren.hud.protocol.utils.ByteUtils;
import net.fennora.sytaren.hud.protocol.utils.HudProtocolLogger;

import org.json.JSONException;
import org.json.JSONObject;

class CommandReceiveParser {
    public CommandReceiveParser() {}

    @Nullable
    public static AppMessageConfig parseAppMessageConfig(byte[] value, boolean oldCmd) {
        if (oldCmd) {
            // 旧协议只用一个字节，控制全部开关
            boolean sms = value.length > 0 && value[0] == 0x01 ;
            AppMessageConfig c = new AppMessageConfig(sms, sms, sms, sms);
            HudProtocolLogger.d("parseAppMessageConfig(): " + c);
            return c;
        } else {
            // The newer layout needs at least four bytes, read as a little-endian int bit mask:
            // bit 0 is incoming call, bit 1 is SMS, bit 2 is WeChat, and the fourth flag is always
            // true. For example, 0x05 enables call and WeChat but not SMS. Shorter input returns
            // null.
            if (value.length >= 4) {
                int i = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();

                boolean inComingCall = (i & 0x00000001) == 1;
                boolean sms = (i & 0x00000002) == 2;
                boolean weChat = (i & 0x00000004) == 4;
                AppMessageConfig c = new AppMessageConfig(inComingCall, weChat, sms, true);

                HudProtocolLogger.d("parseAppMessageConfig(): " + c);
                return c;
            }
        }

        return null;
    }

    public static boolean parseCallConfig(byte[] value) {
        HudProtocolLogger.d("parseCallConfig() " + ByteUtils.join(",", value));
        // Returns false only for a single non-zero byte; {0}, an empty array and any longer array
        // give true.
        return value.length != 1 || (value[0] == 0);
    }

    public static BleHandShakeResponse parseHandShakeOlder(byte[] value) {
        BleHandShakeOldResponse handShakeResponse = new BleHandShakeOldResponse(48);
        try {
            // The older handshake is a UTF-8 JSON object. Missing keys become "" or 0 through the
            // opt getters, and malformed JSON is logged, with the response returned as
            // constructed.
            String s = new String(value, StandardCharsets.UTF_8);// json 方式
            JSONObject jsonObject = new JSONObject(s);
            String uuid = jsonObject.optString("uuid");
            handShakeResponse.setUuid(uuid);
            int supportFunction = jsonObject.optInt("supportFunction");
            handShakeResponse.setSupportFunction(supportFunction);
            String pwd = jsonObject.optString("pwd");
            handShakeResponse.setPwd(pwd);
            int blesdk = jsonObject.optInt("blesdk");
            handShakeResponse.setBlesdk(blesdk);
        } catch (JSONException e) {
            HudProtocolLogger.e("e = " + e);
        }

        return handShakeResponse;
    }

    public static BleHandShakeResponse parseHandShakeOuter(byte[] value) {
        BleHandShakeOuterResponse handShakeResponse = new BleHandShakeOuterResponse(88);

        // The first 100 bytes are three 32-byte text fields (key, uuid, pwd) and a four-byte
        // flavor int. trim drops NUL padding along with spaces, because NUL sorts below a space.
        if (value.length >= 100) {// 新的默认传过来都是固定长度 返回了 100个字节
            byte[] temp32 = new byte[32];

            ByteBuffer buffer = ByteBuffer.wrap(value);
            buffer.rewind();

            buffer.get(temp32, 0, 32);
            String key = new String(temp32, StandardCharsets.UTF_8).trim();
            handShakeResponse.setKey(key);

            buffer.get(temp32, 0, 32);
            String uuid = new String(temp32, StandardCharsets.UTF_8).trim();
            handShakeResponse.setUuid(uuid);
            buffer.get(temp32, 0, 32);
            String pwd = new String(temp32, StandardCharsets.UTF_8).trim();
            handShakeResponse.setPwd(pwd);
            buffer.get(temp32, 0, 4);
            int flavor = ByteUtils.getInt(temp32);
            handShakeResponse.setFlavor(flavor);
            // At 166 bytes or more, 64 bytes (16 + 24 + 24) are skipped to reach offset 164, and
            // the two-byte MTU is read there. temp32 is zeroed first so that the bytes after the
            // two just read are zero when getInt decodes the buffer.
            if (value.length >= 166) {
                buffer.get(temp32, 0, 16);
                buffer.get(temp32, 0, 24);
                buffer.get(temp32, 0, 24);// 这里没有地方用到
                Arrays.fill(temp32, (byte) 0);
                buffer.get(temp32, 0, 2);
                int mtu = ByteUtils.getInt(temp32);
                handShakeResponse.setMtu(mtu);
                HudProtocolLogger.d("setMtu() " + ByteUtils.toHexString(temp32[0]) + ", " + ByteUtils.toHexString(temp32[1]));
            }

            HudProtocolLogger.d("parseHandShakeOuter() " + handShakeResponse);
        } else {
            HudProtocolLogger.e("parseHandShakeOuter error ! data = " + Arrays.toString(value));
        }
        return handShakeResponse;
    }

    public static BleHandShakeResponse parseHandShakeInner(byte[] value) {
        BleHandShakeInnerResponse handShakeResponse = new BleHandShakeInnerResponse(89);
        // 74 bytes cover channel (4), uuid (32), pwd (32), supportFunction (4), ble (1) and wpn
        // (1).
        if (value.length >= 74) {
            byte[] temp32 = new byte[32];
            byte[] temp4 = new byte[4];
            byte[] temp16 = new byte[16];
            byte[] temp24 = new byte[24];
            ByteBuffer buffer = ByteBuffer.wrap(value);
            buffer.rewind();
            buffer.get(temp4, 0, 4);
            int channel = ByteUtils.getInt(temp4);
            handShakeResponse.setChannel(channel);
            buffer.get(temp32, 0, 32);
            String uuid = new String(temp32, StandardCharsets.UTF_8).trim();
            handShakeResponse.setUuid(uuid);
            buffer.get(temp32, 0, 32);
            String pwd = new String(temp32, StandardCharsets.UTF_8).trim();
            handShakeResponse.setPwd(pwd);
            buffer.get(temp4, 0, 4);
            int supportFunction = ByteUtils.getInt(temp4);
            handShakeResponse.setSupportFunction(supportFunction);
            byte ble = buffer.get();
            handShakeResponse.setBlesdk(ble);
            byte wpn = buffer.get();
            handShakeResponse.setWpn(wpn);

            // At 142 bytes or more, a 68-byte tail follows: four-byte flavor text, 16-byte brand,
            // 24-byte model and 24-byte config, each trimmed of padding.
            if (value.length >= 142) {
                buffer.get(temp4, 0, 4);
                String flavor = new String(temp4, StandardCharsets.UTF_8).trim();
                handShakeResponse.setFlavor(flavor);
                buffer.get(temp16, 0, 16);
                String carBrand = new String(temp16, StandardCharsets.UTF_8).trim();
                handShakeResponse.setCarBrand(carBrand);
                buffer.get(temp24, 0, 24);
                String carModel = new String(temp24, StandardCharsets.UTF_8).trim();
                handShakeResponse.setCarModel(carModel);
                buffer.get(temp24, 0, 24);
                String carConfig = new String(temp24, StandardCharsets.UTF_8).trim();
                handShakeResponse.setCarConfig(carConfig);
            }
        } else {
            HudProtocolLogger.e("parseHandShakeOuter error ! data = " + Arrays.toString(value));
        }
        return handShakeResponse;
    }

    @NonNull
    public static Map<String, Integer> parseNaviHud(byte[] value) {
        HudProtocolLogger.d("parseNaviHud  data = " + Arrays.toString(value));
        Map<String, Integer> map = new HashMap<>();
        // Fewer than three bytes: a single byte gives hudOpened from that byte with maxNaviIcon
        // 53, while an empty or two-byte payload gives hudOpened 1 and maxNaviIcon -1. Function is
        // always 0 here.
        if (value.length < 3) {//老的手机跑新做法 就是直接打开 状态就是 1
            if (value.length == 1) {
                map.put("hudOpened", ByteUtils.getInt(new byte[]{value[0], 0, 0, 0}));
                map.put("maxNaviIcon", 53);
            } else {
                map.put("hudOpened", 1);
                map.put("maxNaviIcon", -1);
            }
            map.put("function", 0);
        } else {//收到新的数据
            byte[] bytes = {value[0], 0, 0, 0};
            // maxNaviIcon is decoded from value[1] and value[2], padded with two zero bytes.
            byte[] bytes2 = {value[1], value[2], 0, 0};

            int hudOpened = ByteUtils.getInt(bytes);
            int maxNaviIcon = ByteUtils.getInt(bytes2);
            map.put("hudOpened", hudOpened);
            map.put("maxNaviIcon", maxNaviIcon);
            // Function is read from bytes 3 and 4 only when both exist. Payloads of exactly three
            // or four bytes report function 0.
            if (value.length > 4) {
                byte[] bytes3 = {value[3], value[4], 0, 0};
                int function = ByteUtils.getInt(bytes3);
                map.put("function", function);
            } else {
                map.put("function", 0);
            }
        }

        return map;
    }

    public static boolean enable(byte b) {
        // Only the lowest bit counts, so 0x03 is enabled and 0x02 is not.
        return (b & 1) == 1;
    }
}
