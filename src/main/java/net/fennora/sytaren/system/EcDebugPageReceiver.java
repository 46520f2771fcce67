package net.fennora.sytaren.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the debug page when EcDebugActivity.startSelfByBroadcast asks for it
 * ("net.fennora.sytaren.debug.page").
 */
public class EcDebugPageReceiver extends BroadcastReceiver {
    public static final String ACTION = "net.fennora.sytaren.debug.page";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            Intent start = new Intent(context, EcDebugActivity.class);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }
}
