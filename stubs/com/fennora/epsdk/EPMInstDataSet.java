// Stand-in for the vendor's EPSDK (MCU instrument SDK, not served): the instrument data the MCU
// reported, by key. With no MCU attached nothing is reported, so numbers read 0 and texts "".
package com.fennora.epsdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EPMInstDataSet {
    public static final Map<EPMInstDataEnum, Object> sValues = new ConcurrentHashMap<>();

    public static int getInt(EPMInstDataEnum key) {
        Object value = sValues.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static long getLong(EPMInstDataEnum key) {
        Object value = sValues.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public static double getDouble(EPMInstDataEnum key) {
        Object value = sValues.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    public static String getString(EPMInstDataEnum key) {
        Object value = sValues.get(key);
        return value == null ? "" : value.toString();
    }
}
