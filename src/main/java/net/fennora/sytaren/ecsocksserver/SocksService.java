package net.fennora.sytaren.ecsocksserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.sdk.ISocksInterface;
import net.fennora.sytaren.utils.L;

public class SocksService extends Service {

    @Nullable
    public Thread socks5Thread;
    @Nullable
    public Thread dnsThread;

    static {
        try {
            System.loadLibrary("ECSocksServer");
        } catch (Throwable t) {
            L.e("SocksService", t);
        }
    }

    @NonNull
    public final ISocksInterface.Stub mBinder = new ISocksInterface.Stub() {

        @Override
        public void start(String userName, String password) {
            startSocksServerThread(userName, password);
        }

        @Override
        public void stop() {
            stopSocksServerThread();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        L.d("SocksService", "onCreate()");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        L.d("SocksService", "onBind()");
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d("SocksService", "onStartCommand()");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        L.d("SocksService", "onDestroy()");
        super.onDestroy();
    }

    public final void startSocksServerThread(@Nullable String uname, @Nullable String password) {
        synchronized (this) {
            if (socks5Thread == null || !socks5Thread.isAlive()) {
                socks5Thread = new Thread(() -> {
                    L.e("SocksService", "begin startSocks5 ");
                    int ret = startSocks5(10923, uname, password);
                    L.e("SocksService", "end   startSocks5 ret:" + ret);
                }, "socks5");
                socks5Thread.start();
            }

            if (dnsThread == null || !dnsThread.isAlive()) {
                dnsThread = new Thread(() -> {
                    L.e("SocksService", "begin startDnsServer ");
                    int ret = startDnsServer(10924);
                    L.e("SocksService", "end   startDnsServer ret:" + ret);
                }, "dns");
                dnsThread.start();
            }
        }
    }

    public final void stopSocksServerThread() {
        synchronized (this) {
            if (socks5Thread != null) {
                stopSocks5();

                try {
                    socks5Thread.join(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                socks5Thread = null;

                L.e("SocksService", "stopSocks5 succeed");
            }

            if (dnsThread != null) {
                stopDnsServer();

                try {
                    dnsThread.join(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dnsThread = null;

                L.e("SocksService", "stopDnsServer succeed");
            }
        }
    }

    private native int startSocks5(int port, @Nullable String uname, @Nullable String password);

    private native int startDnsServer(int port);

    private native void stopSocks5();

    private native void stopDnsServer();
}
