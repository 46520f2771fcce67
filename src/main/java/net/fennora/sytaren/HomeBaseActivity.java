package net.fennora.sytaren;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.utils.L;

/**
 * The activity that shows the phone home: it starts the SDK core, builds the phone root page
 * (createPhoneRoot) as its content, and hands the page its lifecycle and the back key.
 */
public abstract class HomeBaseActivity extends BaseActivity {

    @Nullable
    protected IPhoneRoot phoneRoot;
    private boolean showing;
    protected HomeActivityHandler homeHandler;

    @NonNull
    protected abstract IPhoneRoot createPhoneRoot();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(getTAG(), "onCreate() sdk init: " + EcManager.getManager().init());
        EcSdkManager.getInstance().setMediaProjectListener(IBaseActivityImpl.getInstance(this));
        phoneRoot = createPhoneRoot();
        setContentView(phoneRoot.getView());
        phoneRoot.onCreate();
        homeHandler = new HomeActivityHandler(this);
        homeHandler.sendEmptyMessageDelayed(HomeActivityHandler.DIALOG_UPDATE, 3000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (phoneRoot != null) {
            phoneRoot.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showing = true;
        homeHandler.postPackageThread();
        NiLockFloatManager.get().onActivityResume();
        if (phoneRoot != null) {
            phoneRoot.onActivityResume();
            phoneRoot.onResume();
        }
    }

    @Override
    protected void onPause() {
        showing = false;
        if (phoneRoot != null) {
            phoneRoot.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        homeHandler.release();
        if (phoneRoot != null) {
            phoneRoot.onDestroy(false);
            phoneRoot = null;
        }
        super.onDestroy();
    }

    /** The home page is in front of the user. */
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onBackPressed() {
        if (getTopFragment() == null && phoneRoot != null && phoneRoot.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** The car screen this home shows on, null while none is shown. */
    @Nullable
    public MirrorBasePresentation getPresentation() {
        return ActivityBridge.getImpl().getPresentation();
    }

    /** The car link came up or went down (EcManager hands it on): the phone home shows it. */
    public void onPXCConnectStateChange(boolean connected) {
        if (phoneRoot != null) {
            phoneRoot.onPXCConnectStateChange(connected);
        }
    }

    /** The car told what it is (EcManager hands it on). */
    public void onReceiveClientInfo(@NonNull ECP_C2P_CLIENT_INFO info) {
        if (phoneRoot != null) {
            phoneRoot.onReceiveClientInfo(info);
        }
    }

    /** The phone's screen began or stopped showing on the car (IBaseActivityImpl hands it on). */
    public void onProjectionStatusChanged(boolean connected) {
        if (phoneRoot != null) {
            phoneRoot.onProjectionStatusChanged(connected);
        }
    }

    /** The way the phone shows on the car changed (IBaseActivityImpl hands it on). */
    public void onProjectionTypeChanged(@NonNull ProjectionType type) {
        if (phoneRoot != null) {
            phoneRoot.onProjectionTypeChanged(type);
        }
    }
}
