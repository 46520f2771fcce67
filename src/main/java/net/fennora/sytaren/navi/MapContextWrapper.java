/*
 * Wraps a context so broadcast receivers are registered and unregistered on the MainApplication
 * instance, whatever context the wrapper was built from. An Activity passed in is swapped for its
 * application context. getApplicationContext hands back the wrapper itself, so receiver calls keep
 * going through these overrides.
 */
package net.fennora.sytaren.navi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;

public class MapContextWrapper extends ContextWrapper {
    public MapContextWrapper(Context base) {
        // Holding the application context instead of an Activity means that whatever keeps this
        // wrapper does not also keep the Activity alive.
        super(base instanceof Activity ? base.getApplicationContext() : base);
    }

    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        // From Android O onward, the flag-taking overload is used with RECEIVER_EXPORTED; older
        // versions fall back to the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return MainApplication.getInstance().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            return MainApplication.getInstance().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Unregisters on the same MainApplication instance that registerReceiver used; Android
        // throws IllegalArgumentException when a receiver is unregistered from a context it was
        // not registered on.
        MainApplication.getInstance().unregisterReceiver(receiver);
    }

    // Returns the wrapper itself so callers keep routing receiver calls through it
    @Override
    public @NonNull
    Context getApplicationContext() {
        return this;
    }
}
