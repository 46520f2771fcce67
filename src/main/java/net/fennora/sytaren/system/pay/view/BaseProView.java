package net.fennora.sytaren.system.pay.view;

import android.content.Context;
import android.os.Bundle;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.im.h5.H5Constant;
import net.fennora.sytaren.system.pay.fragment.H5PersonalPayFragment;

/**
 * Opens the purchase page for a hardware id.
 */
public class BaseProView {

    public void onPurchase(Context context, int type, String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("url", H5Constant.getRandomScreenMirrorUrl());
        bundle.putString("mUid", uid);
        ActivityBridge.getImpl().addFragment(new H5PersonalPayFragment(), bundle);
    }
}
