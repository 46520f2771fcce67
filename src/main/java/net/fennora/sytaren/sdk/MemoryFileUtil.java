/*
 * Builds an android.os.MemoryFile over a descriptor the caller already holds, using reflection. It
 * creates a small placeholder MemoryFile, closes it, and overwrites its private descriptor, length
 * and address fields with values for the supplied descriptor. The address comes from invoking
 * native_mmap through reflection, and setField performs each field write by name.
 */
package net.fennora.sytaren.sdk;

import android.os.MemoryFile;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MemoryFileUtil {
    public static final String TAG = MemoryFileUtil.class.getSimpleName();

    // Builds a MemoryFile over an existing descriptor by mapping it through the hidden native_mmap.
    public static MemoryFile createMemoryFile(FileDescriptor fd, int length) throws IOException {
        MemoryFile memoryFile = null;
        // Creates a placeholder object whose private fields will be replaced.
        memoryFile = new MemoryFile("r", 1);
        try {
            // The placeholder's own region is closed before its fields are overwritten, so that
            // region is released before the object is pointed at fd.
            memoryFile.close();
            Method[] methods = MemoryFile.class.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                // Stops at the first declared method named native_mmap and maps through it.
                if (methods[i].getName().equals("native_mmap")) {
                    Log.i(TAG, "native_mmap finded.");
                    // The descriptor and length are stored before the mapping call. If that call
                    // throws, the object still holds them.
                    setField(memoryFile, "mFD", fd);
                    setField(memoryFile, "mLength", length);
                    methods[i].setAccessible(true);
                    long mAddress = 0;
                    // The result is cast to long and stored as mAddress. Only after that is the
                    // object returned as mapped.
                    mAddress = (long) methods[i].invoke(null, fd, length, 1);
                    setField(memoryFile, "mAddress", mAddress);
                    return memoryFile;
                }

            }
            // If no native_mmap method exists, the closed placeholder comes back unmapped. A
            // reflection error is logged and then reported as an IOException.
            return memoryFile;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException:" + e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException:" + e.getMessage());
            e.printStackTrace();
        }

        throw new IOException("native_mmap mapping failed");
    }

    /**
     * The field is always looked up on MemoryFile, whatever object is passed in. Any lookup or
     * write failure is printed and ignored, so a missing field leaves the object unchanged. An
     * empty or null name throws instead.
     */
    public static void setField(Object object, String fieldName, Object value) {
        if (TextUtils.isEmpty(fieldName)) {
            throw new IllegalArgumentException("fieldName is null");
        }

        try {
            Field field = MemoryFile.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
