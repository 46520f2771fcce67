// Stand-in for the QQ Music API (not served): the AIDL interface of the QQ Music app's service.
// Commands are named by string with their arguments in a Bundle; the answer carries "code"
// (0 = ok) and "data".
package com.tencent.qqmusic.third.api.contract;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public interface IQQMusicApi {
    Bundle execute(String action, Bundle params) throws RemoteException;

    void executeAsync(String action, Bundle params, IQQMusicApiCallback callback) throws RemoteException;

    Bundle registerEventListener(List<String> events, IQQMusicApiEventListener listener) throws RemoteException;

    Bundle unregisterEventListener(List<String> events, IQQMusicApiEventListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IQQMusicApi {
        /**
         * The service lives in this process here, so the binder is the interface itself.
         */
        public static IQQMusicApi asInterface(IBinder binder) {
            return binder instanceof IQQMusicApi ? (IQQMusicApi) binder : null;
        }
    }
}
