package net.fennora.sytaren.phone.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.phone.listener.LoadCallLogListener;
import net.fennora.sytaren.phone.model.CallLogUnit;
import net.fennora.sytaren.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads the system call log, newest first, folding consecutive calls with the same number and type
 * into one entry with a count, and hands the result to the page listener on the main thread.
 */
public class CallLogHelper {
    public static final String TAG = "CallLogHelper";
    public static final int MAX_ROWS = 200;
    private static CallLogHelper instance;

    @Nullable
    public LoadCallLogListener listener;

    public static synchronized CallLogHelper getInstance() {
        if (instance == null) {
            instance = new CallLogHelper();
        }
        return instance;
    }

    public void setPhoneLoadCallLogListener(@Nullable LoadCallLogListener listener) {
        this.listener = listener;
    }

    public void loadCallLog(@Nullable Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        CBThreadPoolExecutor.runOnSubThread(() -> {
            List<CallLogUnit> list = readCallLog(app);
            CBThreadPoolExecutor.runOnMainThread(() -> deliver(list));
        });
    }

    private void deliver(@Nullable List<CallLogUnit> list) {
        LoadCallLogListener l = listener;
        if (l == null) {
            return;
        }
        if (list == null || list.isEmpty()) {
            l.loadCallLogFail();
        } else {
            l.loadFirstCallLog(list.get(0));
            l.loadCallLogSuccess(list);
        }
    }

    /** Null without READ_CALL_LOG or when the query fails. */
    @Nullable
    public List<CallLogUnit> readCallLog(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<CallLogUnit> list = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        String[] projection = {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE};
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC")) {
            if (cursor == null) {
                return null;
            }
            CallLogUnit last = null;
            while (cursor.moveToNext() && list.size() < MAX_ROWS) {
                String number = cursor.getString(1);
                String type = String.valueOf(cursor.getInt(3));
                if (last != null && number != null && number.equals(last.getNumber()) && type.equals(last.getType())) {
                    last.setCount(last.getCount() + 1);
                    continue;
                }
                CallLogUnit unit = new CallLogUnit();
                unit.setName(cursor.getString(0));
                unit.setNumber(number);
                unit.setTime(format.format(new Date(cursor.getLong(2))));
                unit.setType(type);
                unit.setCount(1);
                list.add(unit);
                last = unit;
            }
        } catch (Exception e) {
            L.e(TAG, e);
            return null;
        }
        return list;
    }
}
