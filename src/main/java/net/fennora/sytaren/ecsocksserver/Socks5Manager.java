package net.fennora.sytaren.ecsocksserver;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk.ISocksInterface;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MD5Utils;
import net.fennora.sytaren.utils.SpUtil;

public class Socks5Manager {

    public String userName;
    public String password;
    @Nullable
    public Boolean supportNetShare;
    @SuppressLint("StaticFieldLeak")
    public static Socks5Manager instance;

    @Nullable
    public ISocksInterface mSocksInterface;
    @Nullable
    public ServiceConnection mServiceConnection;

    @NonNull
    public final AtomicBoolean isRunning = new AtomicBoolean(false);

    public boolean isSocketConnecting = false;
    @Nullable
    public SocketStartListener listener;

    public synchronized static Socks5Manager getInstance() {
        if (instance == null) {
            instance = new Socks5Manager();
        }
        return instance;
    }

    public void release() {
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            L.d("Socks5Manager", "handleMessage() what:" + msg.what + ", isSocketConnecting:" + isSocketConnecting);
            switch (msg.what) {
                case 0: {
                    if (null != listener) {
                        removeMessages(1);
                        if (!isSocketConnecting) {
                            isSocketConnecting = true;
                            listener.onSocketStart(0);
                        }
                        sendEmptyMessageDelayed(1, 4000);
                    }
                }
                break;
                case 1: {
                    if (null != listener) {
                        if (isSocketConnecting) {
                            isSocketConnecting = false;
                            listener.onSocketClosed();
                        }
                    }
                }
                break;
                case 2: {
                    if (null != listener) {
                        listener.onCloseView();
                    }
                }
                break;
            }
        }
    };

    public void setSocketStartListener(@Nullable SocketStartListener listener) {
        this.listener = listener;
    }

    /**
     * Schedules a delayed connecting or closed notification to the listener.
     *
     * @param isConnect
     */
    public void notifyConnecting(boolean isConnect) {
        mainHandler.removeCallbacksAndMessages(null);
        if (isConnect) {
            mainHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            mainHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    public void notifyViewClose() {
        mainHandler.sendEmptyMessage(2);
    }

    public interface SocketStartListener {
        void onSocketStart(int result);

        void onSocketClosed();

        void onCloseView();
    }

    public boolean isServiceStarted() {
        return isRunning.get();
    }

    public void startSocksServer(@Nullable ECP_C2P_CLIENT_INFO info) {
        if (info == null) {
            startSocksServer(false, null);
        } else {
            startSocksServer(info.enableSockServerAuth(), info.getUUID());
        }
    }

    public final void startSocksServer(boolean enableVerify, @Nullable String uuid) {
        L.ps("Socks5Manager", "startSocksServer() enableSockServerAuth:" + enableVerify + ", uuid:" + uuid);
        isSocketConnecting = false;
        if (enableVerify) {
            String first = MD5Utils.Md5(uuid);
            userName = "mideto";
            password = (first.length() == 0 ? null : first);
        } else {
            userName = null;
            password = null;
        }
        if (mSocksInterface == null) {
            bindService();
        } else {
            try {
                mSocksInterface.start(userName, password);
            } catch (RemoteException e) {
                L.e("Socks5Manager", e);
            }
        }
    }

    public synchronized void setSupportNetShare(boolean support) {
        if (supportNetShare != null && supportNetShare != support) {
            supportNetShare = support;
            SpUtil.put(MainApplication.getInstance(), "Socks5Manager", support);
        }
        L.d("Socks5Manager", "setSupportNetShare() support:" + support + ", supportNetShare:" + supportNetShare);
    }

    public synchronized boolean supportNetShare() {
        if (supportNetShare == null) {
            supportNetShare = SpUtil.getBoolean(MainApplication.getInstance(), "Socks5Manager", false);
        }
        L.d("Socks5Manager", "supportNetShare() supportNetShare:" + supportNetShare);
        return supportNetShare;
    }

    public void resetServiceSate() {
        isRunning.set(false);
    }

    public void stopSocksServer() {
        L.p("Socks5Manager", "stopSocksServer");
        if (mSocksInterface != null) {
            try {
                mSocksInterface.stop();
            } catch (RemoteException e) {
                L.e("Socks5Manager", e);
            }
            mSocksInterface = null;
        }
        resetServiceSate();
        unbindService();
        notifyViewClose();
    }

    public final void bindService() {
        Context context = MainApplication.getInstance();
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    L.d("Socks5Manager", "onServiceConnected() name:" + name + ", service:" + service);
                    isRunning.set(true);
                    mSocksInterface = ISocksInterface.Stub.asInterface(service);
                    try {
                        mSocksInterface.start(userName, password);
                    } catch (RemoteException e) {
                        L.e("Socks5Manager", e);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    L.e("Socks5Manager", "onServiceDisconnected() name:" + name);
                    isRunning.set(false);
                    mSocksInterface = null;
                }

                @Override
                public void onBindingDied(ComponentName name) {
                    L.e("Socks5Manager", "onBindingDied() name:" + name);
                    isRunning.set(false);
                    mSocksInterface = null;
                }
            };
            boolean result = context
                    .bindService(new Intent(context, SocksService.class),
                            mServiceConnection, Context.BIND_AUTO_CREATE);
            L.d("Socks5Manager", "bindService() result:" + result);
        }
    }

    public final void unbindService() {
        if (mServiceConnection != null) {
            MainApplication.getInstance().unbindService(mServiceConnection);
            mServiceConnection = null;
            L.d("Socks5Manager", "unbindService()");
        }
    }
}
