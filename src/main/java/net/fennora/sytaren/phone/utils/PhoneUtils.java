package net.fennora.sytaren.phone.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import net.fennora.sytaren.utils.L;

/**
 * Phone numbers and calls.
 */
public final class PhoneUtils {
    public static final String TAG = "PhoneUtils";

    private PhoneUtils() {
    }

    /** Keeps what can be dialled: digits, '*', '#' and a leading '+'. Null gives "". */
    public static String filterUnNumber(@Nullable String number) {
        if (number == null) {
            return "";
        }
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c) || c == '*' || c == '#' || c == '+' && kept.length() == 0) {
                kept.append(c);
            }
        }
        return kept.toString();
    }

    /**
     * Calls the number: straight away with CALL_PHONE granted, otherwise through the dialler. An empty
     * number calls nothing.
     */
    public static void clickCallPhone(Context context, @Nullable String name, @Nullable String number, int isLand) {
        String dial = filterUnNumber(number);
        if (TextUtils.isEmpty(dial)) {
            L.w(TAG, "clickCallPhone empty number, name = " + name);
            return;
        }
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(dial)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        L.d(TAG, "clickCallPhone " + name + " " + dial + " land = " + isLand);
        context.startActivity(intent);
    }
}
