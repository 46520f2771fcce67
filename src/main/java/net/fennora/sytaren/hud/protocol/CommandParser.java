/*
 * Builds outgoing HUD commands. Each static method turns a bean or a raw value into a byte payload
 * of fixed fields and length-prefixed strings, then wraps it with Command.createCommand and a
 * command byte. Several methods keep an older and a newer payload layout, chosen by a flag or by
 * which bean fields are filled. Strings pass through ByteUtils.string2Bytes with a per-field cap
 * and integers through ByteUtils.int2Bytes. Arrival times come from the current clock plus the
 * remaining seconds, and no state is kept between calls.
 */
package net.fennora.sytaren.hud.protocol;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.fennora.sytaren.hud.protocol.bean.AppMessage;
import net.fennora.sytaren.hud.protocol.bean.CallInfo;
import net.fennora.sytaren.hud.protocol.bean.EC_BTP_P2C_EXTEND_CLIENT_INFO;
import net.fennora.sytaren.hud.protocol.bean.GpsInfo;
import net.fennora.sytaren.hud.protocol.bean.NaviInfo;
import net.fennora.sytaren.hud.protocol.bean.PhoneInfo;
import net.fennora.sytaren.hud.protocol.bean.VerifyResult;
import net.fennora.sytaren.hud.protocol.bean.WeatherInfo;
import net.fennora.sytaren.hud.protocol.utils.ByteUtils;
import net.fennora.sytaren.hud.protocol.utils.HudProtocolLogger;

final class CommandParser {

    public CommandParser() {}

    public static Command createNaviInfoCommand(@NonNull NaviInfo naviInfo, boolean newCmd, boolean supportNaviDestination) {
        //路口方向
        final byte crossCode = (byte) naviInfo.getCrossCode();
        //路口of目的地距离(单位：m)
        final byte[] crossDestDis = ByteUtils.int2Bytes(naviInfo.getCrossDestDis());
        //当前道路名,最长60
        final byte[] roadName = ByteUtils.string2Bytes(naviInfo.getRoadName(), NaviInfo.MAX_ROAD_NAME_LEN);
        //等待建议车速
        final byte[] speed = ByteUtils.int2Bytes((int) naviInfo.getSpeed());
        //剩余距离
        final byte[] remainDis = ByteUtils.int2Bytes(naviInfo.getRemainDis());
        //到达时间(格式举例：11.10.2017 21:45:23)
        final byte[] nowTime = Arrays.copyOf(ByteUtils.string2Bytes(getArrivalTime(naviInfo.getRemainTime()), 19), 19);
        //导航目的地
        final byte[] destination = ByteUtils.string2Bytes(naviInfo.getNaviDestination(), 60);

        // Both layouts write the same leading fields in the same order (status, cross code,
        // distance, road-name length and bytes, speed, remaining distance) and differ only in how
        // the arrival time is sent and whether a destination follows.
        byte[] bs;
        if (newCmd) {
            // 36 equals 1+1+4+1+4+4+19+2 when int2Bytes yields four bytes: status, cross code,
            // distance, road-name length byte, speed, remaining distance, the 19-byte time text
            // and the 2-byte minute count. The destination adds its bytes plus one length byte.
            int length = 36 + roadName.length;
            if (supportNaviDestination) {
                length += (destination.length + 1);
            }

            bs = new byte[length];

            // Remaining time is sent as whole minutes in two little-endian bytes, so 3725 seconds
            // becomes 62, written as {62, 0}.
            byte[] arrays = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (naviInfo.getRemainTime() / 60)).array();
            HudProtocolLogger.d("createNaviInfoCommand  minute = " + Arrays.toString(arrays) + "  supportNaviDestination = " + supportNaviDestination);
            int index = 0;
            bs[index++] = naviInfo.getStatus();
            bs[index++] = crossCode;
            System.arraycopy(crossDestDis, 0, bs, index, crossDestDis.length);
            index += crossDestDis.length;
            bs[index++] = (byte) roadName.length;
            System.arraycopy(roadName, 0, bs, index, roadName.length);
            index += roadName.length;
            System.arraycopy(speed, 0, bs, index, speed.length);
            index += speed.length;
            System.arraycopy(remainDis, 0, bs, index, remainDis.length);
            index += remainDis.length;
            System.arraycopy(nowTime, 0, bs, index, nowTime.length);
            index += nowTime.length;
            System.arraycopy(arrays, 0, bs, index, arrays.length);
            index += arrays.length;

            // The destination is appended only when the receiver supports it. It must match the
            // extra length added above, or the array would be too short or end in unused zeros.
            if (supportNaviDestination) {
                bs[index++] = (byte) destination.length;
                System.arraycopy(destination, 0, bs, index, destination.length);
            }
        } else {
            // The older layout carries only the arrival hour and minute as one byte each. A null
            // result, which means zero remaining time, is sent as 0:0.
            int[] temp = getArrivalHourMinute(naviInfo.getRemainTime());
            HudProtocolLogger.d("  createNaviInfoCommand  temp = " + Arrays.toString(temp));
            byte arrivalTimeHour = (byte) (temp == null ? 0 : temp[0]);
            byte arrivalTimeMin = (byte) (temp == null ? 0 : temp[1]);

            // 17 equals 1+1+4+1+4+4+1+1 with four-byte ints: the shared leading fields plus one
            // hour byte and one minute byte.
            bs = new byte[17 + roadName.length];
            int index = 0;
            bs[index++] = naviInfo.getStatus();
            bs[index++] = crossCode;
            System.arraycopy(crossDestDis, 0, bs, index, crossDestDis.length);
            index += crossDestDis.length;
            bs[index++] = (byte) roadName.length;
            System.arraycopy(roadName, 0, bs, index, roadName.length);
            index += roadName.length;
            System.arraycopy(speed, 0, bs, index, speed.length);
            index += speed.length;
            System.arraycopy(remainDis, 0, bs, index, remainDis.length);
            index += remainDis.length;
            bs[index++] = arrivalTimeHour;
            bs[index] = arrivalTimeMin;
        }

        return Command.createCommand(Command.COMMAND_NAVI_HUD, bs);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getArrivalTime(int remainTime) {
        // Zero remaining time returns the literal "0" instead of the current time. The caller
        // still copies it into a 19-byte field, zero-padded.
        if (remainTime == 0) {
            return "0";
        }
        // Remaining seconds are widened to long before multiplying, so large values cannot
        // overflow int; for example, 5400 seconds gives an arrival 90 minutes from now.
        long time = System.currentTimeMillis() + (long) remainTime * 1000L;
        SimpleDateFormat arrivalTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date date = new Date(time);
        HudProtocolLogger.d("  getArrivalTime = " + arrivalTime.format(date));
        return arrivalTime.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static int[] getArrivalHourMinute(int remainTime) {
        // Null signals that no arrival time applies; createNaviInfoCommand turns it into hour 0,
        // minute 0.
        if (remainTime == 0) {
            return null;
        }
        long time = System.currentTimeMillis() + (long) remainTime * 1000L;
        SimpleDateFormat arrivalTime = new SimpleDateFormat("HH:mm");
        Date date = new Date(time);
        HudProtocolLogger.d("  getArrivalHourMinute = " + arrivalTime.format(date));
        String timeStr = arrivalTime.format(date);
        // "HH:mm" always yields two parts, so "21:45" becomes {21, 45}.
        String[] timeArr = timeStr.split(":");

        int arrivalTimeHour = TextUtils.isEmpty(timeArr[0]) ? 0 : Integer.parseInt(timeArr[0]);
        int arrivalTimeMin = TextUtils.isEmpty(timeArr[1]) ? 0 : Integer.parseInt(timeArr[1]);
        return new int[]{arrivalTimeHour, arrivalTimeMin};
    }

    public static Command createNaviEndCommand() {
        return Command.createCommand(Command.COMMAND_NAVI_HUD, new byte[]{NaviInfo.NAVI_END});
    }

    public static Command createAppMessageCommand(@NonNull AppMessage appMessage) {
        // An empty or null title selects the older layout: one code byte, a message length byte
        // and the message. A title selects the newer layout: the int code from getCodeNew, then
        // the length-prefixed message and the length-prefixed title.
        boolean isOld = TextUtils.isEmpty(appMessage.getTitle());
        if (isOld) {
            final byte[] data = ByteUtils.string2Bytes(appMessage.getMessage(), 120);
            byte[] bs = new byte[data.length + 2];
            int index = 0;
            bs[index++] = appMessage.getCode();
            bs[index++] = (byte) data.length;
            System.arraycopy(data, 0, bs, index, data.length);
            return Command.createCommand(Command.COMMAND_APP_INFO, bs);
        } else {
            final byte[] title = ByteUtils.string2Bytes(appMessage.getTitle(), 120);
            final byte[] msg = ByteUtils.string2Bytes(appMessage.getMessage(), 120);
            // The extra 6 bytes are the four-byte code from int2Bytes plus the two length bytes.
            byte[] bs = new byte[title.length + msg.length + 3 + 3];
            int index = 0;

            byte[] bytes = ByteUtils.int2Bytes(appMessage.getCodeNew());
            System.arraycopy(bytes, 0, bs, index, bytes.length);
            index += bytes.length;

            bs[index++] = (byte) msg.length;
            System.arraycopy(msg, 0, bs, index, msg.length);
            index += msg.length;
            bs[index++] = (byte) title.length;
            System.arraycopy(title, 0, bs, index, title.length);
            return Command.createCommand(Command.COMMAND_APP_INFO, bs);
        }
    }

    public static Command createAppMessageCommandNew(@NonNull AppMessage appMessage) {
        final byte[] name = ByteUtils.string2Bytes(appMessage.getAppName(), 120);
        final byte[] title = ByteUtils.string2Bytes(appMessage.getTitle(), 120);
        final byte[] msg = ByteUtils.string2Bytes(appMessage.getMessage(), 120);
        // Three length bytes (written as 2 + 1) precede the name, title and message, so the buffer
        // is exactly full after the last put.
        ByteBuffer buffer = ByteBuffer.allocate(name.length + title.length + msg.length + 2 + 1);
        buffer.put((byte) name.length)
                .put(name)
                .put((byte) title.length)
                .put(title)
                .put((byte) msg.length)
                .put(msg)
        ;
        return Command.createCommand((byte) 0x63, buffer.array());
    }

    public static Command createWeatherInfoCommand(@NonNull WeatherInfo weatherInfo) {
        final byte[] local = ByteUtils.string2Bytes(weatherInfo.getName(), 60);
        // Six extra bytes hold the name length byte and the five one-byte weather fields; values
        // outside a byte's range are truncated by the casts.
        byte[] bs = new byte[local.length + 6];
        int index = 0;
        bs[index++] = (byte) local.length;
        System.arraycopy(local, 0, bs, index, local.length);
        index += local.length;
        bs[index++] = (byte) weatherInfo.getTypeCode();
        bs[index++] = (byte) weatherInfo.getWindLevel();
        bs[index++] = (byte) weatherInfo.getWindDirection();
        bs[index++] = (byte) weatherInfo.getTemperature();
        bs[index] = (byte) weatherInfo.getHumidity();
        return Command.createCommand(Command.COMMAND_WEATHER, bs);
    }

    /**
     * Same payload as createWeatherInfoCommand; only the command byte differs.
     */
    public static Command createWeatherInfoNewCommand(@NonNull WeatherInfo weatherInfo) {
        final byte[] local = ByteUtils.string2Bytes(weatherInfo.getName(), 60);
        byte[] bs = new byte[local.length + 6];
        int index = 0;
        bs[index++] = (byte) local.length;
        System.arraycopy(local, 0, bs, index, local.length);
        index += local.length;
        bs[index++] = (byte) weatherInfo.getTypeCode();
        bs[index++] = (byte) weatherInfo.getWindLevel();
        bs[index++] = (byte) weatherInfo.getWindDirection();
        bs[index++] = (byte) weatherInfo.getTemperature();
        bs[index] = (byte) weatherInfo.getHumidity();
        return Command.createCommand((byte) 86, bs);
    }

    public static Command createAltitudeCommand(int altitude) {
        return Command.createCommand(Command.COMMAND_ALTITUDE, ByteUtils.int2Bytes(altitude));
    }

    @Nullable
    public static Command createCallInfoCommand(@NonNull CallInfo callInfo) {
        // State 32 sends the content as a length-prefixed string and state 33 sends an empty
        // payload. Any other state returns null, so callers must check before sending.
        if (callInfo.getState() == 32) {
            final byte[] number = ByteUtils.string2Bytes(callInfo.getContent(), 120);
            byte[] bs = new byte[number.length + 1];
            int index = 0;
            bs[index++] = (byte) number.length;
            System.arraycopy(number, 0, bs, index, number.length);
            return Command.createCommand(Command.COMMAND_CALL_RINGING, bs);
        } else if (callInfo.getState() == 33) {
            return Command.createCommand(Command.COMMAND_CALL_IDLE, new byte[0]);
        }
        return null;
    }

    public static Command createHandShakeCommand(@NonNull PhoneInfo phoneInfo) {
        return Command.createCommand(Command.COMMAND_HAND_SHAKE, phoneInfo.toJsonByte());
    }

    public static byte[] ipToBytes(String paramair) {
        byte[] bs = new byte[4];

        try {
            String[] shuzi = paramair.split("\\.");

            for (int i = 0; i < 4; ++i) {
                bs[i] = (byte) (Integer.parseInt(shuzi[i]) & 255);
            }
        } catch (Exception e) {
            HudProtocolLogger.e(" invalid ip = " + paramair);
        }

        return bs;
    }

    public static Command createClientInfoCommand(@NonNull EC_BTP_P2C_EXTEND_CLIENT_INFO info) {
        List<EC_BTP_P2C_EXTEND_CLIENT_INFO.ClientNetInfo> clientNetInfos = info.getClientNetInfos();
        byte size = (byte) clientNetInfos.size();

        // Layout: a 32-byte phone-name field, one count byte at offset 32, then 8 bytes per entry
        // from offset 33. Two entries give 32 + 1 + 16 = 49 bytes.
        byte[] bs = new byte[32 + 1/* 个数 */ + (size * 8)];

        int offset = 0;
        byte[] bytes = ByteUtils.string2Bytes(info.getPhoneName(), 32);
        System.arraycopy(bytes, 0, bs, offset, bytes.length);

        offset = 32;
        bs[offset] = size;

        // Each entry is placed by its list index i, not by a running counter, so a skipped null
        // entry keeps its slot as eight zero bytes while still being counted in the size byte.
        for (int i = 0; i < clientNetInfos.size(); i++) {
            EC_BTP_P2C_EXTEND_CLIENT_INFO.ClientNetInfo netInfo = clientNetInfos.get(i);
            if (netInfo == null) {
                continue;
            }
            String addressIpV4 = netInfo.getAddressIpV4();
            String mask = netInfo.getMask();
            if (addressIpV4 == null || mask == null) {
                continue;
            }

            // 每项 8 字节：4 字节地址 + 4 字节掩码
            final byte[] address = ipToBytes(addressIpV4);

            offset = 33;
            // Entry i's address starts at 33 + 8*i and its mask four bytes later, so for i = 1 the
            // address is at 41 and the mask at 45.
            System.arraycopy(address, 0, bs, offset + (i * 8), address.length);

            offset = 33;
            final byte[] bm = ipToBytes(mask);
            System.arraycopy(bm, 0, bs, offset + (i * 8) + 4, bm.length);
        }

        return Command.createCommand(Command.COMMAND_CLIENT_INFO, bs);
    }

    public static Command createTimeCommand(@NonNull String timeStr) {
        return Command.createCommand((byte) 85, ByteUtils.string2Bytes(timeStr, 120));
    }

    public static Command createVirtualCommand(@NonNull byte[] ands) {
        return Command.createCommand((byte) 100, ands);
    }

    public static Command createTransparentCommand(@NonNull byte[] ands) {
        return Command.createCommand(Command.COMMAND_TRANSPARENT_PROTOCOL, ands);
    }

    public static Command createGPSCommand(@NonNull GpsInfo gpsInfo) {
        final byte[] location = ByteUtils.string2Bytes(gpsInfo.getLocationName(), 64);
        // 37 covers three 12-byte text fields for longitude, latitude and altitude plus the
        // location length byte at offset 36. Numbers shorter than 12 characters leave zero
        // padding, because each field starts at a fixed index.
        byte[] bs = new byte[location.length + 37];
        int index = 0;
        final byte[] longitude = ByteUtils.string2Bytes(String.valueOf(gpsInfo.getLongitude()), 12);
        System.arraycopy(longitude, 0, bs, index, longitude.length);
        index = 12;
        final byte[] latitude = ByteUtils.string2Bytes(String.valueOf(gpsInfo.getLatitude()), 12);
        System.arraycopy(latitude, 0, bs, index, latitude.length);
        index = 24;
        final byte[] altitude = ByteUtils.string2Bytes(String.valueOf(gpsInfo.getAltitude()), 12);
        System.arraycopy(altitude, 0, bs, index, altitude.length);
        index = 36;
        bs[index++] = (byte) location.length;
        System.arraycopy(location, 0, bs, index, location.length);
        return Command.createCommand((byte) 87, bs);
    }

    @NonNull
    public static byte[] getBytes(@NonNull double data) {
        // Writes the raw IEEE-754 bits of the double in little-endian order: byte i holds bits 8*i
        // to 8*i+7.
        byte[] bytes = new byte[8];
        long l = Double.doubleToRawLongBits(data);
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) ((l >> 8 * i) & 0xff);
        }
        return bytes;
    }

    public static Command createVerifyResultCommand(@NonNull VerifyResult verifyResult) {
        final byte[] msg = ByteUtils.string2Bytes(verifyResult.getMsg(), 120);
        // The license byte is followed by the message with no length prefix, so the message runs
        // to the end of the payload.
        byte[] bs = new byte[1 + msg.length];
        int index = 0;
        bs[index++] = verifyResult.getLicense();
        System.arraycopy(msg, 0, bs, index, msg.length);
        return Command.createCommand(Command.COMMAND_VERIFY_RESULT, bs);
    }
}
