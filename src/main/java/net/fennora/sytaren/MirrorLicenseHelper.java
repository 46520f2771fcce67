/*
 * Checks the app license when the connected car client asks for it and shows failures in a license
 * error view. checkLicense builds the request from client info, the phone's IMEI and model, and
 * the environment's activation URL, then runs the check on a sub thread. A failure carrying an
 * error code is posted back to the main thread and written into the license views under rootView.
 * addLicenseView inflates that error layout into a container.
 */
package net.fennora.sytaren;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fennora.sytaren.activate.sdk.LicenseCallback;
import net.fennora.sytaren.activate.sdk.LicenseManager;
import net.fennora.sytaren.activate.sdk.LicenseRequestData;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;

public class MirrorLicenseHelper {

    public static void showLicenseMessage(View rootView, String errorCode, String errorMsg) {
        showLicenseContent(rootView, errorCode, errorMsg);
    }

    public static View addLicenseView(ViewGroup viewGroup) {
        L.d("MirrorLicenseHelper", "addLicenseView() to: " + viewGroup);
        Context context = viewGroup.getContext();
        // Inflating with the parent but without attaching gives the view the parent's layout
        // params; addView then attaches it explicitly.
        View errorView = LayoutInflater.from(context).inflate(R.layout.layout_license_error, viewGroup, false);
        viewGroup.addView(errorView);
        return errorView;
    }

    public static void showLicenseContent(View rootView, String errorCode, String errorMsg) {
        // License callbacks arrive off the main thread, so view changes are posted to the main
        // thread.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            ViewGroup viewGroup = rootView.findViewById(R.id.cl_license_root);
            // Each view is null-checked, so a root without the license layout is left unchanged.
            if (viewGroup != null) {
                viewGroup.setVisibility(View.VISIBLE);
            }

            TextView textView = rootView.findViewById(R.id.tv_license_content);
            if (textView != null) {
                // Shown as "code+message".
                textView.setText(errorCode + "+" + errorMsg);
            }
        });
    }

    public static void checkLicense(Context context, View rootView) {
        PXCForCar pxc = PXCService.getInstance(context).getPXCForCar();
        ECP_C2P_CLIENT_INFO clientInfo = pxc.getClientInfo();
        // The check is skipped silently unless client info exists and asks for a license check.
        if (clientInfo == null) {
            L.e("MirrorLicenseHelper", "checkLicense() clientInfo is null");
            return;
        }

        if (!clientInfo.isAppCheckLicense()) {
            L.e("MirrorLicenseHelper", "checkLicense() isAppCheckLicense is false");
            return;
        }

        String activeUrl = BuildConfigBridge.getImpl().getEnvironment().getUrlActivate();
        LicenseRequestData inputData = new LicenseRequestData();
        inputData.setType(1);
        inputData.setUrl(activeUrl);
        inputData.setChannel(clientInfo.getChannel());
        inputData.setUuid(clientInfo.getHUID());
        inputData.setImei(AppUtil.getImei(context));
        inputData.setPhoneModel(Build.MODEL);
        // Request data is gathered on the calling thread; only the license check itself runs on
        // the sub thread.
        CBThreadPoolExecutor.runOnSubThread(() -> {
            L.d("MirrorLicenseHelper", "checkLicense from sub thread");
            LicenseManager.getInstance().checkLicense(inputData, new LicenseCallback() {
                @Override
                public void onLicenseSuccess() {
                    L.d("MirrorLicenseHelper", "checkLicense() onLicenseSuccess");
                }

                @Override
                public void onLicenseFailed(String code, String phoneModel, String errorCode, String errorMsg) {
                    showLicenseMessage(rootView, errorCode, errorMsg);
                }

                @Override
                public void onLicenseFailed(boolean isNetOk) {
                    L.d("MirrorLicenseHelper", "checkLicense() onLicenseFailed");
                }
            });
        });
    }
}
