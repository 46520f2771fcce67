/*
 * Bound service whose binder forwards every client call into the shared ECSDKService singleton, so
 * all bound clients read and change the same state. A client registers one callback per package
 * name, reports foreground and presentation status, and pushes audio start, data and stop into the
 * ServiceListener that the host set on the singleton. onBind hands out no binder while that
 * listener reports neutral. setCallback at once replays the current capture config and connection
 * state, so a client that registers late still catches up.
 */
package net.fennora.sytaren.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import net.fennora.sytaren.utils.L;

/**
 * Bound service that hands out the IRemoteService binder. Binding needs the manifest's
 * android:permission, which the system checks before onBind (onBind runs outside any call from
 * the client, so it cannot check the client itself). Every binder method repeats the permission
 * check, because each call comes from a client over binder.
 */
public class DataService extends Service{

    @Override
    public void onCreate() {
        super.onCreate();
        L.d("DataService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d("DataService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d("DataService", "onDestroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        L.d("DataService", "onBind current thread: " + Thread.currentThread().getName());
        // When no listener has been set yet, binding still succeeds; only a listener that reports
        // neutral makes onBind return a null binder.
        ECSDKService.ServiceListener listener = ECSDKService.getInstance().getServiceListener();
        if(listener != null && listener.isNeutral()) {
            return null;
        }
        return new ServiceStubImpl();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        L.d("DataService", "onUnbind");
        return super.onUnbind(intent);
    }


    /**
     * Each onBind call creates a new stub, but every stub works on the one singleton, so a
     * registration or status change from any client is seen by all.
     */
    public class ServiceStubImpl extends IRemoteService.Stub {

        public final ECSDKService mECSDKService;

        /**
         * Private, so only onBind creates stubs; the singleton is fetched once and kept for the
         * stub's lifetime.
         */
        private ServiceStubImpl() {
            mECSDKService = ECSDKService.getInstance();
        }


        @Override
        public void setCallback(String pckName, boolean isForeground, IDataCallback callback) throws RemoteException {
            enforceCallingPermission("fennora.sdk.permission.DATA_SERVICE" , "setCallback");
            // setAppStatus runs first, and when isForeground is true it makes pckName the current
            // package before the callback is stored. Storing again under the same package name
            // replaces the earlier callback.
            setAppStatus(pckName, isForeground);
            mECSDKService.setAIDLCallback(pckName, callback);
            CarInfo carInfo = mECSDKService.getCarInfo();
            // Nothing is replayed until the host has called setCarInfo. The surface sent can still
            // be null if initImageReader has not built the reader yet or returned early.
            if (carInfo != null && callback != null) {
                L.d("ServiceStubImpl", "send carInfo to:" + pckName + "," + carInfo);
                callback.sendCaptureConfig(carInfo.getVirtualDisplayWidth(), carInfo.getVirtualDisplayHeight(), mECSDKService.getSurface());
                callback.onConnectStatusChange(mECSDKService.isConnecting());
            }
        }

        @Override
        public void setAppStatus(String pckName, boolean isForeground) throws RemoteException {
            enforceCallingPermission("fennora.sdk.permission.DATA_SERVICE" , "setAppStatus");
            Log.i("ServiceStubImpl", "setAppStatus:" + pckName + "," + isForeground);
            mECSDKService.setAppStatus(pckName, isForeground);
            // Going to the background does not clear the current package, so it keeps naming the
            // last package that reported foreground.
            if(isForeground) {
                mECSDKService.setCurrentPackageName(pckName);
            }
        }

        @Override
        public void setPresentationStatus(String pckName, boolean isShow) throws RemoteException {
            enforceCallingPermission("fennora.sdk.permission.DATA_SERVICE" , "setPresentationStatus");
            Log.i("ServiceStubImpl", "setPresentationStatus:" + pckName + "," + isShow);
            mECSDKService.setPresentationStatus(pckName, isShow);
            ECSDKService.ServiceListener serviceListener = mECSDKService.getServiceListener();
            // Only hiding triggers postInvalidate; showing a presentation is just logged.
            if (serviceListener!= null && !isShow) {
                serviceListener.postInvalidate();
            }
        }

        @Override
        public void startAudio(int sampleRate, int channel, int audioFormat) throws RemoteException {
            enforceCallingPermission("fennora.sdk.permission.DATA_SERVICE" , "startAudio");
            // Audio pushed by a client goes straight to the listener; with no listener it is
            // logged and dropped, and the client gets no error.
            ECSDKService.ServiceListener serviceListener = mECSDKService.getServiceListener();
            if(serviceListener != null) {
                serviceListener.start(sampleRate, channel, audioFormat);
            } else {
                Log.w("ServiceStubImpl", "listener is null");
            }
        }

        @Override
        public void processAudio(byte[] data, int size) throws RemoteException {
            enforceCallingPermission("fennora.sdk.permission.DATA_SERVICE" , "processAudio");
            ECSDKService.ServiceListener serviceListener = mECSDKService.getServiceListener();
            if(serviceListener != null) {
                // size is passed through as given; nothing here checks it against data.length.
                serviceListener.process(data, size);
            } else {
                Log.w("ServiceStubImpl", "listener is null");
            }
        }

        @Override
        public void stopAudio() throws RemoteException {
            enforceCallingPermission("fennora.sdk.permission.DATA_SERVICE" , "stopAudio");
            ECSDKService.ServiceListener serviceListener = mECSDKService.getServiceListener();
            if(serviceListener != null) {
                serviceListener.stop();
            } else {
                Log.w("ServiceStubImpl", "listener is null");
            }
        }

        @Override
        public void startCarMICRecord(boolean start) throws RemoteException {
            enforceCallingPermission("fennora.sdk.permission.DATA_SERVICE" , "startCarMICRecord");
            ECSDKService.ServiceListener serviceListener = mECSDKService.getServiceListener();
            if(serviceListener != null) {
                serviceListener.startCarMICRecord(start);
            } else {
                Log.w("ServiceStubImpl", "listener is null");
            }
        }
    }
}
