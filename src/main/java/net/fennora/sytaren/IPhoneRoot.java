/*
 * Base class for a view-based screen that inflates its own layout and receives lifecycle,
 * projection, connection and playback events through empty overridable hooks.
 */
package net.fennora.sytaren;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;

public abstract class IPhoneRoot {
    @NonNull
    public final View rootView;
    @NonNull
    public final Context context;

    public IPhoneRoot(@NonNull Context context) {
        this.context = context;
        // The abstract getLayoutId() runs here, before the subclass constructor and field
        // initializers, so its result must not depend on subclass fields.
        this.rootView = View.inflate(context, getLayoutId(), null);
    }

    public abstract int getLayoutId();

    public View getView() {
        return rootView;
    }

    /**
     * The result is cast to whatever type the caller expects, so a wrong type fails with
     * ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    @CallSuper
    public void onCreate() {
    }

    @CallSuper
    public void onDestroy(boolean hideExitDialog) {
    }

    @CallSuper
    public void onPause() {

    }

    @CallSuper
    public void onResume() {

    }

    public void onActivityResume() {

    }

    public void onActivityStart() {

    }

    public void onPlayImStart(String contactName) {

    }

    public void onPlayImPause() {

    }

    public void onPlayImEnd() {

    }

    public void onProjectionTypeChanged(ProjectionType projectionType) {

    }

    public void onProjectionStatusChanged(boolean isProjection) {

    }

    public void onReceiveClientInfo(ECP_C2P_CLIENT_INFO clientInfo) {

    }

    public void onPXCConnectStateChange(boolean isConnected) {

    }

    public void onHomePressed() {
    }

    /**
     * The default false leaves the back press unconsumed; subclasses return true to keep it.
     */
    public boolean onBackPressedByCheckDialog() {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onExecuteAppPage(int page) {

    }

    public void refreshConnectState() {

    }

    @NonNull
    public Context getContext() {
        return context;
    }
}
