/*
 * Launches EcActivity for a result when Flutter asks to start navigation, and keeps the channel
 * result in pendingResult. Stop requests are answered at once with an empty string. The delegate
 * is registered as an activity-result listener, and the request code 1005 links a launch in
 * startNavigation to the result that onActivityResult claims.
 */
package com.ixnelia.instrument_nav;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import net.fennora.sytaren.EcActivity;

public class InstrumentNavDelegate implements PluginRegistry.ActivityResultListener {

    public MethodChannel.Result pendingResult;
    public final Activity activity;

    public InstrumentNavDelegate(Activity activity) {
        this.activity = activity;
    }

    public void startNavigation(MethodCall call, MethodChannel.Result pendingResult) {
        this.pendingResult = pendingResult;
        Intent intent = new Intent(activity, EcActivity.class);
        activity.startActivityForResult(intent, 1005);
    }

    public void stopNavigation(MethodCall call, MethodChannel.Result result) {
        result.success("");
    }

    public final void clearMethodCallAndResult() {
        // Only drops the stored reference and sends no reply through it.
        pendingResult = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Claims only the navigation request's result, so later listeners still see their own.
        return requestCode == 1005;
    }
}
