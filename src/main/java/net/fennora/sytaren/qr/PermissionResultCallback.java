package net.fennora.sytaren.qr;

import net.fennora.sytaren.utils.PermissionCheck;

/**
 * A permission check's answer together with the permissions it was about (none named when the
 * check only reports its outcome).
 */
public abstract class PermissionResultCallback implements PermissionCheck.RequestResultListener {

    public abstract void onResult(boolean result, String[] permissions);

    @Override
    public void onResult(boolean isRequestOk) {
        onResult(isRequestOk, new String[0]);
    }
}
