/*
 * Tracks network connectivity through one shared broadcast receiver and passes each change on to
 * registered listeners. get() lazily creates the shared instance, and register() attaches that
 * static instance to the application context for connectivity broadcasts. onReceive compares the
 * active network's type name with the one stored in mNetworkTypeName to choose between a connect,
 * a disconnect or a type-change notification. Listeners live in listenerList, guarded by the
 * list's own monitor, and connect or disconnect callbacks unsubscribe themselves by returning
 * true.
 */
package net.fennora.sytaren.ecsdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.L;

/**
 * 网络广播接收器
 */

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Volatile so that the double-checked locking in get() publishes a fully constructed instance
     * to other threads.
     */
    public static volatile NetworkReceiver receiver;
    /**
     * Each access synchronizes on this list; registration rejects null and duplicates, so
     * notification loops see each listener at most once.
     */
    public final List<OnConnectStateChangedListener> listenerList = new ArrayList<>();
    public boolean isRegister = false;
    /**
     * The "NULL" string marks a known disconnected state, which differs from the initial Java
     * null: the first available network (null to "WIFI") reaches the change branch and calls
     * onChange(null, "WIFI") rather than onConnect.
     */
    public String mNetworkTypeName;
    public @Nullable
    ConnectivityManager mConnectivityManager;

    /**
     * Double-checked locking: only the first caller takes the class lock, and later calls return
     * the cached instance.
     */
    public static NetworkReceiver get() {
        if (receiver == null) {
            synchronized (NetworkReceiver.class) {
                if (receiver == null) {
                    receiver = new NetworkReceiver();
                }
            }
        }
        return receiver;
    }

    /**
     * The contains check uses equals, so registering the same listener twice keeps a single entry.
     */
    public void registerConnectStateListener(OnConnectStateChangedListener listener) {
        if (listener != null) {
            synchronized (listenerList) {
                if (!listenerList.contains(listener)) {
                    listenerList.add(listener);
                }
            }
        }
    }

    /**
     * Removing a listener that was never registered leaves the list unchanged.
     */
    public void unRegisterConnectStateListener(OnConnectStateChangedListener listener) {
        synchronized (listenerList) {
            listenerList.remove(listener);
        }
    }

    /**
     * Removal goes through the iterator while the list lock is held, so a listener can unsubscribe
     * itself by returning true without a ConcurrentModificationException.
     */
    public final void notifyConnectStateChange(boolean isConnect) {
        synchronized (listenerList) {
            Iterator<OnConnectStateChangedListener> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                OnConnectStateChangedListener listener = iterator.next();
                if (listener == null) {
                    continue;
                }
                boolean isRemove = false;
                if (isConnect) {
                    isRemove = listener.onConnect();
                } else {
                    isRemove = listener.onDisConnect();
                }
                if (isRemove) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Type-switch notification; onChange returns nothing, so no listener is removed here.
     */
    public final void notifyConnectStateChange(String oldNetworkTypeName, String newNetworkTypeName) {
        synchronized (listenerList) {
            Iterator<OnConnectStateChangedListener> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                OnConnectStateChangedListener listener = iterator.next();
                if (listener == null) {
                    continue;
                }
                listener.onChange(oldNetworkTypeName, newNetworkTypeName);
            }
        }
    }

    /**
     * The isRegister flag under this method's lock makes repeated calls register only once, and
     * the application context is used instead of the caller's context.
     */
    public synchronized void register(Context mContext) {
        if (!isRegister) {
            isRegister = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters only after a successful register(), which avoids unregistering a receiver the
     * system never registered.
     */
    public void unRegister(Context mContext) {
        if (isRegister) {
            mContext.getApplicationContext().unregisterReceiver(receiver);
            isRegister = false;
        }
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        // If no connectivity service can be obtained, the broadcast is ignored and
        // mNetworkTypeName stays as it was.
        if (getConnectivityManager() == null) {
            return;
        }
        // The class lock serializes the read-compare-write of mNetworkTypeName across broadcasts
        // so that one transition is not reported twice.
        synchronized (NetworkReceiver.class) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
                // No active network, or one that is not available, counts as disconnected.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    String newNetworkTypeName = networkInfo.getTypeName();
                    // Leaving the disconnected state is a connect: "NULL" to "WIFI" stores "WIFI"
                    // and calls onConnect on every listener.
                    if (TextUtils.equals(mNetworkTypeName, "NULL")) {
                        L.d("NetworkReceiver", "网络状态改变1: NULL -> " + newNetworkTypeName);
                        mNetworkTypeName = newNetworkTypeName;
                        notifyConnectStateChange(true);
                    } else if (!TextUtils.equals(mNetworkTypeName, newNetworkTypeName)) {
                        L.d("NetworkReceiver", "网络状态改变2: " + mNetworkTypeName + " -> " + newNetworkTypeName);
                        String oldNetworkTypeName = mNetworkTypeName;
                        mNetworkTypeName = newNetworkTypeName;
                        notifyConnectStateChange(oldNetworkTypeName, newNetworkTypeName);
                    }
                } else {
                    // Only the first loss notifies; further no-network broadcasts are ignored
                    // while the stored name is already "NULL".
                    if (!TextUtils.equals(mNetworkTypeName, "NULL")) {
                        L.d("NetworkReceiver", "网络状态改变3: " + mNetworkTypeName + " -> NULL");
                        mNetworkTypeName = "NULL";
                        notifyConnectStateChange(false);
                    }
                }
            }
        }
    }

    public final @Nullable
    ConnectivityManager getConnectivityManager() {
        // Looked up once from the application instance and cached for later broadcasts.
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return mConnectivityManager;
    }

    /**
     * Receives connectivity transitions; onConnect must be implemented, while the disconnect and
     * change callbacks default to doing nothing.
     */
    public interface OnConnectStateChangedListener {
        /**
         * Called on network is ok
         *
         * @return false对象需要被保存,true则删除
         */
        boolean onConnect();

        /**
         * Called on network is error
         *
         * @return false对象需要被保存,true则删除
         */
        default boolean onDisConnect() {
            // By default the listener stays registered after a disconnect.
            return false;
        }

        /**
         * Called on onChange from, to
         */
        default void onChange(String oldNetworkTypeName, String newNetworkTypeName) {

        }
    }

    /**
     * Keeps itself registered on every connect, because onConnect returns false, and ignores all
     * events.
     */
    public static class SafeConnectStateChangeListener implements OnConnectStateChangedListener {

        @Override
        public boolean onConnect() {
            return false;
        }
    }
}
