/*
 * Decodes payloads received from the HUD into maps, JSON strings and beans. Each public entry
 * point stores its input in the static mReceiveData, then reads it through getLength, getByte,
 * getWord and getInteger. The helpers are valid only after an entry point has set the buffer, and
 * calls must not overlap. Vehicle data is read as key-tagged values of 1, 2 or 4 little-endian
 * bytes. Fuel history is read as 4-byte records of a date and an amount, and the other payloads
 * are read whole as UTF-8 JSON through Gson.
 */
package net.fennora.sytaren.hud.protocol;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.fennora.sytaren.hud.protocol.bean.BuildNetStatusInfo;
import net.fennora.sytaren.hud.protocol.bean.ConsumeOilHistoryInfo;
import net.fennora.sytaren.hud.protocol.bean.HandShakeRespInfo;
import net.fennora.sytaren.hud.protocol.utils.HudProtocolLogger;

public class CommandCompatibleReceiveParser {
    /**
     * Null until the first entry point runs; a helper called before that throws
     * NullPointerException.
     */
    public static byte[] mReceiveData = null;

    /**
     * Walks key and value pairs: the key selects a 2-byte word, a 4-byte integer or a single byte,
     * and i skips past that value. Example: 01 34 12 06 05 gives {1: 4660, 6: 5}. An unknown key
     * consumes no value, so the next byte is read as a key. A repeated key keeps its last value. A
     * value cut off at the end of the buffer reads past the array and throws.
     */
    public static HashMap<Byte, Integer> getVanRealtimeOrNoneRealTimeData(byte[] receiveData) {
        HudProtocolLogger.d("receiveData" + Arrays.toString(receiveData));
        mReceiveData = receiveData;
        HashMap<Byte, Integer> result = new HashMap<>();
        int i = 0;
        int length = getLength();
        while (i < length) {
            byte key = (byte) getByte(i++);
            switch (key) {
                case 0x01:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0x02:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0x03:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0x04:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0x0C:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0x0D:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0x0F:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0x10:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0x11:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0x1C:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0X1e:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0x20:
                    result.put(key, getWord(i));
                    i += 2;
                    break;
                case 0x05:
                    result.put(key, getInteger(i));
                    i += 4;
                    break;
                case 0x0A:
                    result.put(key, getInteger(i));
                    i += 4;
                    break;
                case 0x0B:
                    result.put(key, getInteger(i));
                    i += 4;
                    break;
                case 0x0e:
                    result.put(key, getInteger(i));
                    i += 4;
                    break;
                case 0x06:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x07:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x08:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x09:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x12:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x13:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x14:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x15:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x16:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x17:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x18:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x19:
                    result.put(key, getByte(i));
                    i += 1;
                    break;
                case 0x1F:
                    result.put(key, getByte(i));
                    i += 1;
            }
        }
        return result;
    }

    /**
     * Every 4 bytes become an 8-character hex string and one record. Trailing bytes that do not
     * fill a record are dropped, and input shorter than 4 bytes yields [].
     */
    public static String getOilHistoryInfo(byte[] receiveData) {
        mReceiveData = receiveData;
        List<ConsumeOilHistoryInfo> oilRecords = new ArrayList<>();
        int i = 0;
        StringBuilder hex = new StringBuilder();
        while (i < getLength()) {
            i++;
            hex.append(String.format("%02X", getByte(i - 1)));
            if (i % 4 == 0 && i >= 4) {
                oilRecords.add(getDayData(hex.toString()));
                hex = new StringBuilder();
            }
        }
        return new Gson().toJson(oilRecords);
    }

    /**
     * The first 4 hex characters (2 bytes, big-endian, unlike getWord) give the day offset, and
     * the next 4 give the consumption. Example: bytes 00 0A 00 64 give offset 10 and consumption
     * 100. On ParseException the record is returned with both fields unset.
     */
    public static ConsumeOilHistoryInfo getDayData(String hexStr) {
        ConsumeOilHistoryInfo oilRecord = new ConsumeOilHistoryInfo();
        String dataInt = hexStr.substring(0, 4);
        String OilInt = hexStr.substring(4, 8);
        try {
            oilRecord.setDate(calDate(dataInt));
            oilRecord.setOilConsume(hex2Dec(OilInt));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return oilRecord;
    }

    /**
     * Adds the decoded day count, from 0 to 65535, to the fixed base date and formats the result
     * as yyyy-MM-dd.
     */
    public static String calDate(String dateStr) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = sdf.parse("2020-01-01");
        Date addDate = addDate(date, hex2Dec(dateStr));
        return sdf.format(addDate);
    }

    public static Date addDate(Date date, long day) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Counts calendar days in the default time zone.
        calendar.add(Calendar.DAY_OF_MONTH, (int) day); // 新的时间
        return calendar.getTime(); // 转换为时间
    }

    /**
     * Parses as unsigned base 16; a non-hex string throws NumberFormatException, which
     * getDayData's ParseException catch does not cover.
     */
    public static long hex2Dec(String hexStr) {
        return Long.parseLong(hexStr, 16);
    }

    @Nullable
    public static BuildNetStatusInfo getBuildNetInfo(byte[] receiveData) {
        mReceiveData = receiveData;
        try {
            return new Gson().fromJson(getJSON(), BuildNetStatusInfo.class);
        } catch (Exception e) {
            HudProtocolLogger.e(e.getMessage());
        }
        return null;
    }

    /**
     * Returns the payload text without parsing it.
     */
    public static String getCarNetInfo(byte[] receiveData) {
        mReceiveData = receiveData;
        return getJSON();
    }

    /**
     * Unlike getBuildNetInfo, Gson exceptions reach the caller, and an empty buffer yields null.
     */
    public static HandShakeRespInfo parseHandShake(byte[] receiveData) {
        mReceiveData = receiveData;
        return new Gson().fromJson(getJSON(), HandShakeRespInfo.class);
    }

    /**
     * Decodes the entire buffer as UTF-8, with no header bytes stripped.
     */
    public static String getJSON() {
        return new String(mReceiveData, 0, mReceiveData.length, StandardCharsets.UTF_8);
    }


    public static int getLength() {
        return mReceiveData.length;
    }

    /**
     * Masks to 0–255 so the sign of a Java byte does not spread into the wider reads.
     */
    public static int getByte(int location) {
        return mReceiveData[location] & 0xff;
    }

    /**
     * Little-endian: 78 56 34 12 gives 0x12345678, and a top byte of 0x80 or more gives a negative
     * int.
     */
    public static int getInteger(int location) {
        return getByte(location)
                | ((getByte(location + 1)) << 8)
                | ((getByte(location + 2)) << 16)
                | ((getByte(location + 3)) << 24);
    }

    /**
     * Little-endian 16-bit value in 0–65535, e.g. 34 12 gives 0x1234 = 4660.
     */
    public static int getWord(int location) {
        return getByte(location) | (getByte(location + 1) << 8);
    }
}
