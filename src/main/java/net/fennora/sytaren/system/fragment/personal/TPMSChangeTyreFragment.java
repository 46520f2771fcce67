/*
 * Lets the user swap the sensor positions of two tyres by tapping them in turn. Tyre views are
 * refreshed through setTyreData, which onTyreDataChanged calls. All four click listeners feed
 * onItemClick, which holds the first tapped view in mCheckedView; a tap on a different view passes
 * both tyres to BleDispatcher.changeTyre and clears the selection. The result comes back later in
 * onTyreChange, which only shows a success or failure toast. The title action opens a help popup
 * that is created once and reused until the view is destroyed.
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
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.dialogs.TPMSHelpPopupWindow;
import net.fennora.sytaren.system.view.custom.BleDeviceTitleView;
import net.fennora.sytaren.system.view.custom.TPMSChangeTyreView;
import net.fennora.sytaren.system.view.custom.TPMSSegmentationLineView;

public class TPMSChangeTyreFragment extends BaseFragment implements OnTPMSListener {
    public BaseActivity mActivity;
    public BleDeviceTitleView mTitle;
    public View mPopupWindowParent;
    public TPMSChangeTyreView mLeftFront;
    public TPMSChangeTyreView mRightFront;
    public TPMSChangeTyreView mLeftBehind;
    public TPMSChangeTyreView mRightBehind;
    public TPMSSegmentationLineView mLineView;

    @NonNull
    @Override
    public String getSelfTag() {
        return "TPMSChangeTyreFragment";
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast means a host that is not a BaseActivity throws ClassCastException at attach
        // time.
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_tpms_change_tyre, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initView must run first, since initListener dereferences the views it looks up.
        initListener();
    }

    private void initView(@NonNull View view) {
        mTitle = view.findViewById(R.id.title);
        // The root view is kept as the anchor for the help popup.
        mPopupWindowParent = view;
        mLeftFront = view.findViewById(R.id.left_front);
        mRightFront = view.findViewById(R.id.right_front);
        mLeftBehind = view.findViewById(R.id.left_behind);
        mRightBehind = view.findViewById(R.id.right_behind);
        mLineView = view.findViewById(R.id.line);
    }

    private void initListener() {
        mTitle.setActionListener(mTitleActionListener);

        mLeftFront.setOnClickListener(mLeftFrontClickListener);
        mRightFront.setOnClickListener(mRightFrontClickListener);
        mLeftBehind.setOnClickListener(mLeftBehindClickListener);
        mRightBehind.setOnClickListener(mRightBehindClickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public final void changeTyre(ITyre oldTyre, ITyre newTyre) {
        // Passes both tyres straight to BleDispatcher; onItemClick only calls this with the tyres
        // of two distinct views.
        BleDispatcher.get().changeTyre(oldTyre, newTyre);
    }

    public final void setTyreData(@Nullable ITPMSDevice device) {
        // A null device leaves the views showing their previous tyres.
        if (device != null) {
            mLeftFront.setTyre(device.leftFront);
            mRightFront.setTyre(device.rightFront);
            mLeftBehind.setTyre(device.leftBehind);
            mRightBehind.setTyre(device.rightBehind);
        }
    }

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

    private void showHelpPopupWindow() {
        // Built once and reused on later clicks until onDestroyView clears it.
        if (mHelpPopupWindow == null) {
            mHelpPopupWindow = new TPMSHelpPopupWindow(mActivity);
        }
        mHelpPopupWindow.show(mPopupWindowParent, R.string.change_tyre_help, mPopupWindowActionListener);
    }

    /**
     * The first view of a pending swap, or null when nothing is selected.
     */
    @Nullable
    public TPMSChangeTyreView mCheckedView;
    @NonNull
    public OnSingleClickListener mLeftFrontClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            onItemClick(mLeftFront);
        }
    };
    public final void onItemClick(@NonNull TPMSChangeTyreView view) {
        // Example: tapping left front checks it and stores it; tapping right front then requests
        // changeTyre(left front tyre, right front tyre), toggles left front back and clears the
        // selection. Tapping left front twice toggles it off and clears the selection with no
        // request sent.
        if (mCheckedView == null) {
            mCheckedView = view;
            mCheckedView.setChecked(true);
        } else {
            // Compares with equals, which matches a second tap on the already selected view.
            if (mCheckedView.equals(view)) {
                // 点的是同一个，不换
                view.toggle();
                mCheckedView = null;
            } else {
                // 换胎
                changeTyre(mCheckedView.getTyre(), view.getTyre());
                // Only the first view is toggled back, because the second view was never checked.
                mCheckedView.toggle();
                // 换过了换个设置为 null
                mCheckedView = null;
            }
        }
    }

    @NonNull
    public OnSingleClickListener mRightFrontClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            onItemClick(mRightFront);
        }
    };
    @NonNull
    public OnSingleClickListener mLeftBehindClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            onItemClick(mLeftBehind);
        }
    };
    @NonNull
    public OnSingleClickListener mRightBehindClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            onItemClick(mRightBehind);
        }
    };

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Closes an open help popup and drops it so it is not reused after the view is gone.
        if (mHelpPopupWindow != null) {
            mHelpPopupWindow.dismiss();
            mHelpPopupWindow = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onTyreDataChanged(ITPMSDevice device) {
        setTyreData(device);
    }
    @Override
    public void onTyreStudySuccess(ITPMSDevice device) {}

    @Override
    public void onTyreChange(boolean isSuccess) {
        // The toasts report that swapping the sensor positions succeeded or failed; the tyre views
        // are not refreshed here.
        if (isSuccess) {
            CToast.show("传感器位置对调成功");
        } else {
            CToast.show("传感器位置对调失败");
        }
    }
}
