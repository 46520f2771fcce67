/*
 * Starts an update check. Unless a download is already running, it posts a CheckUpdate request and
 * hands a successful response to a new UpdateApk bound to the application context.
 */
package net.fennora.sytaren.utils;

import android.content.Context;

import net.fennora.sytaren.common.UpdateApk;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.CheckUpdate;
import net.fennora.sytaren.common.httpapi.response.CheckUpdateResponse;

public class CheckUpdateAndRequest {
    public Context applicationContext;

    public CheckUpdateAndRequest(Context context) {
        // Only the application context is kept, so this object does not hold on to an Activity.
        applicationContext = context.getApplicationContext();
    }

    public void checkupdate() {
        if (UpdateApk.isDownloading()) {
            return;
        }
        final UpdateApk updateApk = new UpdateApk(applicationContext);
        HttpApiBase<Object, CheckUpdateResponse> checkUpdate = new CheckUpdate();
        checkUpdate.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener() {

            @Override
            public void onSuccess(Object request, String httpResponseResult) {
                // The response object arrives as the first callback argument and is cast to
                // CheckUpdateResponse. Failures are only logged, with no retry.
                CheckUpdateResponse back = (CheckUpdateResponse) request;
                updateApk.checkUpdateContext(back, true);
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                L.e("CheckUpdateAndRequest", "onFailure:throwable:");
            }
        });
        checkUpdate.post();
    }
}
