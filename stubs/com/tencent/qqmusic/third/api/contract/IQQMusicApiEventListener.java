// Stand-in for the QQ Music API (not served): player events that the service pushes to its client.
package com.tencent.qqmusic.third.api.contract;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

public interface IQQMusicApiEventListener {
    void onEvent(String event, Bundle extra) throws RemoteException;

    abstract class Stub extends Binder implements IQQMusicApiEventListener {
    }
}
