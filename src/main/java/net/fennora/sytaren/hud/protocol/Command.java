/*
 * Builds framed packets for the HUD link. createCommand wraps a command byte and a payload between
 * a head byte and an end byte. It adds an unsigned length byte and an XOR check byte, and may
 * first Base64-encode the payload according to the shared needEncode switch. checkByte turns
 * signed bytes into 0–255 ints so the length and checksum arithmetic stays unsigned.
 */
package net.fennora.sytaren.hud.protocol;

import androidx.annotation.NonNull;

import net.fennora.sytaren.hud.protocol.utils.BleBase64Encoder;

class Command {
    public static final byte HEAD = 0x24;
    public static final byte END = 0x0A;
    //同步时间
    public static final byte COMMAND_SYNC_TIME = 0x01;

    //天气
    public static final byte COMMAND_WEATHER = 0x02;

    //定位
    public static final byte COMMAND_LOCATION = 0x03;

    //背景
    public static final byte COMMAND_THEME = 0x04;

    //导航信息
    public static final byte COMMAND_GUIDE = 0x05;

    //ec的协议
    public static final byte COMMAND_TRANSPARENT_PROTOCOL = 0x66;

    //气压
    public static final byte COMMAND_ALTITUDE = 0x07;

    //指南针
    public static final byte COMMAND_COMPASS = 0x08;

    //转向信息
    public static final byte COMMAND_NAVI_HUD = 0x14;

    //来电振铃
    public static final byte COMMAND_CALL_RINGING = 0x20;

    //来电空闲
    public static final byte COMMAND_CALL_IDLE = 0x21;

    //应用信息
    public static final byte COMMAND_APP_INFO = 0x22;

    //键盘协议
    public static final byte COMMAND_KEYBOARD = 0x23;

    //创建虚拟屏
    public static final byte COMMAND_CREATE_VIRTUAL_VIEW = 0x64;

    //销毁虚拟屏
    public static final byte COMMAND_DESTROY_VIRTUAL_VIEW = 0x65;

    //握手
    public static final byte COMMAND_HAND_SHAKE = 0x30;

    //VAN设备报告支持模式
    public static final byte COMMAND_VAN_REPORT_SUPPORT_MODE = 0x31;

    //VAN实时数据
    public static final byte COMMAND_VAN_REALTIME = 0x32;

    //VAN非实时数据
    public static final byte COMMAND_VAN_NON_REALTIME = 0x33;

    //VAN定制消息
    public static final byte COMMAND_VAN_CUSTOMIZE = 0x34;

    //VAN耗油量历史
    public static final byte COMMAND_CONSUME_OIL_HISTORY = 0x35;

    //验证结果
    public static final byte COMMAND_VERIFY_RESULT = 0x60;

    //握手
    public static final byte COMMAND_HAND_SHAKE_OUTER = 0x58;
    public static final byte COMMAND_HAND_SHAKE_INNER = 0x59;

    //EC-BTP 请求蓝牙配网
    public static final byte COMMAND_EC_BTP_REQUEST_BUILD_NET = 0x50;

    //EC-BTP 通知蓝牙配网成功
    public static final byte COMMAND_EC_BTP_NOTIFY_BUILD_NET_FINISH = 0x51;

    //EC-BTP 车机通知网络信息
    public static final byte COMMAND_EC_BTP_NOTIFY_AP_INFO = 0x52;

    //EC-BTP 车机通知网络信息，app回复车机
    public static final byte COMMAND_EC_BTP_NOTIFY_CAR_NET_INFO = 0x53;

    //查询是否有存储地图信息
    public static final byte COMMAND_QUERY_GPS = 0x57;

    //查询时间和时区
    public static final byte COMMAND_QUERY_TIME = 0x55;

    //查询天气
    public static final byte COMMAND_QUERY_WEATHER = 0x56;

    //EC-BTP C to P same to param in PhoneNotification
    public static final byte EC_BTP_C2P_PHONE_NOTIFICATION = 0x63;

    //客户端Info
    public static final byte COMMAND_CLIENT_INFO = 0x54;

    public final byte command;
    /**
     * For instances built by createCommand, this holds the whole frame, not the raw payload.
     */
    @NonNull
    public final byte[] data;

    /**
     * Global switch read on every createCommand call; changing it affects all later commands. When
     * set, the length and checksum cover the encoded bytes.
     */
    public static boolean needEncode = false;

    public byte getCommandType() {
        return command;
    }

    public byte[] getData() {
        return data;
    }

    public Command(byte command, @NonNull byte[] data) {
        this.command = command;
        this.data = data;
    }


    /**
     * The frame is head, command, length, payload, check, end, so its size is payload + 5 and the
     * length byte is payload + 4. Example: 3 payload bytes give length 7 and an 8-byte array, with
     * the payload at indexes 3–5, the check at 6 and the end at 7. The payload may be at most 251
     * bytes so the length fits one unsigned byte.
     */
    public static  Command createCommand(byte command, @NonNull byte[] data) {
        if (needEncode) {
            data = BleBase64Encoder.encode(data);
        }
        byte length = (byte) (data.length + 4);
        // Example: 200 payload bytes give length 204, stored as byte -52, which becomes 204 here
        // for the array size.
        int fakeLength = checkByte(length);
        byte[] sendData = new byte[fakeLength + 1];
        sendData[0] = HEAD;
        sendData[1] = command;
        sendData[2] = length;
        if (data.length > 0) {
            System.arraycopy(data, 0, sendData, 3, data.length);
        }
        // The checksum uses the unsigned length and the payload that was copied in; the end byte
        // is not included.
        sendData[sendData.length - 2] = getVerify(HEAD, command, fakeLength, data);
        sendData[sendData.length - 1] = END;
        return new Command(command, sendData);
    }

    /**
     * XORs the head, command, size and every payload byte as unsigned values, then truncates the
     * result to one byte. Example with an empty payload: 0x24 ^ 0x01 ^ 0x04 gives 0x21.
     */
    public static byte getVerify(byte next, byte commandType, int size, byte[] data) {
        int verify = checkByte(next) ^ checkByte(commandType) ^ checkByte(size);
        if (data.length > 0) {
            for (byte b : data) {
                verify ^= checkByte(checkByte(b));
            }
        }
        return (byte) verify;

    }

    /**
     * Masks a negative value to its low 8 bits, e.g. byte -1 becomes 255. Non-negative values pass
     * unchanged.
     */
    public static int checkByte(int getByte) {
        if (getByte < (byte) 0) {
            return (getByte & 0xFF);
        }
        return getByte;
    }
}
