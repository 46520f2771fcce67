/*
 * Shows the four tyre sensors of a TPMS device and runs a sensor learning session for one tyre
 * behind a dialog. The four tyre views are filled from the ITPMSDevice passed to onTyreDataChanged
 * and onTyreStudySuccess. showStudyDialog builds a TyreStudyDialog whose display callback stores
 * the chosen tyre in mStudyTyre and asks BleDispatcher to start learning it. Dismissing that
 * dialog or destroying the view cancels the session through the same field. A study success
 * refreshes the views, closes and drops the dialog and clears mStudyTyre, so a later cancel sends
 * nothing.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble.listener.OnTPMSListener;
import net.fennora.sytaren.bluetooth.bean.ITPMSDevice;
import net.fennora.sytaren.bluetooth.bean.ITyre;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.dialogs.TPMSHelpPopupWindow;
import net.fennora.sytaren.system.view.custom.BleDeviceTitleView;
import net.fennora.sytaren.system.view.custom.TPMSSegmentationLineView;
import net.fennora.sytaren.system.view.custom.TPMSTyreStudyView;

public class TPMSAutoStudyTyreFragment extends BaseFragment implements OnTPMSListener {
    /**
     * Set in onAttach; the cast means a host that is not a BaseActivity throws ClassCastException
     * at attach time.
     */
    public BaseActivity mActivity;
    public BleDeviceTitleView mTitle;
    public View mPopupWindowParent;
    public TPMSTyreStudyView mLeftFront;
    public TPMSTyreStudyView mRightFront;
    public TPMSTyreStudyView mLeftBehind;
    public TPMSTyreStudyView mRightBehind;
    public TPMSSegmentationLineView mLineView;
    /**
     * The tyre whose learning is in progress. It is non-null only between the dialog's display and
     * a cancel or success, and it gates both autoStudy and cancelAutoStudy.
     */
    @Nullable
    public ITyre mStudyTyre;

    @NonNull
    @Override
    public String getSelfTag() {
        return "TPMSAutoStudyTyreFragment";
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_tpms_auto_study_tyre, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initListener, which dereferences every view it looks up; a
        // missing id in the layout leaves a null there and fails with NullPointerException.
        initView(view);
        initListener();
    }

    private void initView(@NonNull View view) {
        mTitle = view.findViewById(R.id.title);
        // The fragment's root view is kept as the anchor for the help popup.
        mPopupWindowParent = view;
        mLeftFront = view.findViewById(R.id.left_front);
        mRightFront = view.findViewById(R.id.right_front);
        mLeftBehind = view.findViewById(R.id.left_behind);
        mRightBehind = view.findViewById(R.id.right_behind);
        mLineView = view.findViewById(R.id.line);
    }

    private void initListener() {
        mTitle.setActionListener(mTitleActionListener);

        mLeftFront.setActionListener(mLeftFrontActionListener);
        mRightFront.setActionListener(mRightFrontActionListener);
        mLeftBehind.setActionListener(mLeftBehindActionListener);
        mRightBehind.setActionListener(mRightBehindActionListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Created on the first help request and reused until onDestroyView dismisses it and sets it
     * back to null.
     */
    @Nullable
    public TPMSHelpPopupWindow mHelpPopupWindow;
    @NonNull
    public BleDeviceTitleView.OnActionListener mTitleActionListener = new BleDeviceTitleView.OnActionListener() {
        @Override
        public void onActionClick(String unit) {
            // The unit argument is ignored, so any title action opens the help popup.
            showHelpPopupWindow();
        }
    };

    @NonNull
    public TPMSHelpPopupWindow.OnActionListener mPopupWindowActionListener = new TPMSHelpPopupWindow.OnActionListener() {
        @Override
        public void onDismiss() {}
    };

    public final void showHelpPopupWindow() {
        if (mHelpPopupWindow == null) {
            mHelpPopupWindow = new TPMSHelpPopupWindow(mActivity);
        }
        mHelpPopupWindow.show(mPopupWindowParent, R.string.tyre_study_help, mPopupWindowActionListener);
    }

    public final void showStudyDialog(final ITyre tyre) {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated taps while a dialog is up neither stack dialogs nor restart learning.
        if (mStudyDialog == null || !mStudyDialog.isShowing()) {
            mStudyDialog = VirtualDialogFactory.create(TyreStudyDialog.class);
            // The factory can return null; then nothing is shown and no learning starts.
            if (mStudyDialog != null) {
                mStudyDialog.setActionListener(new TyreStudyDialog.OnActionListener() {
                    @Override
                    public void onDisplay() {
                        // The tyre captured from the call becomes current only when the dialog
                        // actually displays, so learning starts together with the dialog.
                        mStudyTyre = tyre;
                        autoStudy();
                    }

                    @Override
                    public void onDismiss() {
                        // Any dismissal cancels; after a success mStudyTyre is already null, so
                        // this sends no request.
                        cancelAutoStudy();
                    }
                });
                mStudyDialog.show();
            }
        }
    }

    public final void autoStudy() {
        // Does nothing when no tyre is selected.
        if (mStudyTyre != null) {
            BleDispatcher.get().autoStudyTyre(mStudyTyre);
        }
    }

    public final void cancelAutoStudy() {
        if (mStudyTyre != null) {
            BleDispatcher.get().cancelAutoStudyTyre(mStudyTyre);
            // Cleared after sending, so a dialog dismiss followed by onDestroyView sends the
            // cancel only once.
            mStudyTyre = null;
        }
    }

    @Nullable
    public TyreStudyDialog mStudyDialog;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @NonNull
    public TPMSTyreStudyView.OnActionListener mLeftFrontActionListener = new TPMSTyreStudyView.OnActionListener() {
        @Override
        public void onBindClickListener() {
        }
    };
    @NonNull
    public TPMSTyreStudyView.OnActionListener mRightFrontActionListener = new TPMSTyreStudyView.OnActionListener() {
        @Override
        public void onBindClickListener() {
        }
    };
    @NonNull
    public TPMSTyreStudyView.OnActionListener mLeftBehindActionListener = new TPMSTyreStudyView.OnActionListener() {
        @Override
        public void onBindClickListener() {
        }
    };
    @NonNull
    public TPMSTyreStudyView.OnActionListener mRightBehindActionListener = new TPMSTyreStudyView.OnActionListener() {
        @Override
        public void onBindClickListener() {
        }
    };

    @Override
    public void onDestroyView() {
        if (mHelpPopupWindow != null) {
            mHelpPopupWindow.dismiss();
            mHelpPopupWindow = null;
        }
        // Stops any unfinished learning so the session does not outlive this screen.
        cancelAutoStudy();
        super.onDestroyView();
    }

    @Override
    public void onTyreDataChanged(@Nullable ITPMSDevice device) {
        // A null device leaves all four views showing their previous tyres.
        if (device != null) {
            mLeftFront.setTyre(device.leftFront);
            mRightFront.setTyre(device.rightFront);
            mLeftBehind.setTyre(device.leftBehind);
            mRightBehind.setTyre(device.rightBehind);
        }
    }

    @Override
    public void onTyreStudySuccess(@Nullable ITPMSDevice device) {
        if(device != null) {
            mLeftFront.setTyre(device.leftFront);
            mRightFront.setTyre(device.rightFront);
            mLeftBehind.setTyre(device.leftBehind);
            mRightBehind.setTyre(device.rightBehind);
        }
        // The dialog is dismissed only if still showing, then dropped so the next showStudyDialog
        // builds a fresh one.
        if (mStudyDialog != null) {
            if (mStudyDialog.isShowing()) {
                mStudyDialog.dismiss();
            }
            mStudyDialog = null;
        }
        // Cleared directly rather than through cancelAutoStudy, so no cancel request follows a
        // completed study.
        if (mStudyTyre != null) {
            mStudyTyre = null;
        }
        // The success toast is shown even when the device was null and no view was refreshed.
        CToast.show("学习成功");
    }

    @Override
    public void onTyreChange(boolean isSuccess) {}
}
