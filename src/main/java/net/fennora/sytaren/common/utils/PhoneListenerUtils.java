package net.fennora.sytaren.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import net.fennora.sytaren.common.inter.IPhoneListener;
import net.fennora.sytaren.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the phone's call state and tells the registered listeners. A call that goes off-hook
 * without ringing first is outgoing; one that rang is incoming.
 */
public class PhoneListenerUtils {
    private static final String TAG = "PhoneListenerUtils";
    @SuppressLint("StaticFieldLeak")
    private static PhoneListenerUtils sInstance;

    private final Context context;
    private final List<IPhoneListener> listeners = new ArrayList<>();
    private boolean listening;
    private boolean incoming;
    private boolean outcoming;
    private boolean ringing;
    private String phoneNumber = "";

    private PhoneListenerUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PhoneListenerUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhoneListenerUtils(context);
        }
        return sInstance;
    }

    public synchronized void addPhoneListener(IPhoneListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removePhoneListener(IPhoneListener listener) {
        listeners.remove(listener);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean isOutcoming() {
        return outcoming;
    }

    public void startListen() {
        if (listening) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        try {
            tm.listen(new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String number) {
                    onState(state, number);
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
            listening = true;
        } catch (SecurityException e) {
            L.e(TAG, e);
        }
    }

    void onState(int state, String number) {
        if (number != null && !number.isEmpty()) {
            phoneNumber = number;
        }
        List<IPhoneListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                ringing = true;
                incoming = true;
                for (IPhoneListener l : copy) {
                    l.onPhoneRinging(phoneNumber);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (!ringing) {
                    outcoming = true;
                }
                for (IPhoneListener l : copy) {
                    l.onPhoneAnswer(phoneNumber);
                }
                break;
            default:
                boolean inCall = incoming || outcoming;
                ringing = false;
                incoming = false;
                outcoming = false;
                phoneNumber = "";
                if (inCall) {
                    for (IPhoneListener l : copy) {
                        l.onPhoneEnd();
                    }
                }
                break;
        }
    }

    /** The call state is followed (startListen succeeded). */
    public boolean isListenPhoneState() {
        return listening;
    }
}
