// Stand-in for the QQ Music API (not served): answer of an asynchronous command.
package com.tencent.qqmusic.third.api.contract;

import android.os.Bundle;
import android.os.RemoteException;

public interface IQQMusicApiCallback {
    void onReturn(Bundle result) throws RemoteException;
}
