/*
 * Shows the tyre pressure monitoring settings screen: three alarm toggles, a pressure unit choice,
 * three threshold seek bars (maximum pressure, minimum pressure, maximum temperature), and action
 * buttons. Views are bound and listeners attached in onViewCreated, and the TPMSSettingPresenter
 * is created later in onActivityCreated, so the input listeners check for a null presenter. User
 * input goes from the widget listeners to the presenter, and the presenter pushes state back
 * through the ITPMSSettingView setters. Those setters briefly detach the checkbox and radio group
 * listeners so that updates made in code are not sent back to the presenter. Seek bars reformat
 * their labels while moving but only commit a value when a drag ends on a changed position.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.ble.listener.OnTPMSListener;
import net.fennora.sytaren.bluetooth.bean.ITPMSDevice;
import net.fennora.sytaren.bluetooth.constant.Unit;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.present.impl.TPMSSettingPresenter;
import net.fennora.sytaren.system.view.custom.BleDeviceTitleView;
import net.fennora.sytaren.system.view.inter.ITPMSSettingView;

public class TPMSSettingFragment extends BaseFragment implements ITPMSSettingView, OnTPMSListener {

    /**
     * Set in onAttach by casting the host, so a host that is not a BaseActivity throws
     * ClassCastException; it is later handed to the presenter's constructor.
     */
    public BaseActivity mActivity;
    public BleDeviceTitleView mTitle;
    public CheckBox mAlarmSound;
    public CheckBox mAlarmVibration;
    public CheckBox mObdAlarmSound;
    public RadioGroup mUnitGroup;
    public RadioButton mBarButton;
    public RadioButton mKpaButton;
    public SeekBar mPressureMaxSeekBar;
    public TextView mPressureMaxValue;
    public SeekBar mPressureMinSeekBar;
    public TextView mPressureMinValue;
    public SeekBar mTemperatureMaxSeekBar;
    public TextView mTemperatureMaxValue;
    public FrameLayout mChangeOrderAction;
    public TextView mStudyAction;
    public TextView mResetDefaultAction;
    /**
     * Null from attach until onActivityCreated; widget events before then are dropped by the null
     * checks in the listeners.
     */
    public TPMSSettingPresenter mPresenter;

    @Override
    @NonNull
    public String getSelfTag() {
        return "TPMSSettingFragment";
    }

    @Override
    public void onAttach(Activity context) {
        mActivity = (BaseActivity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tpms_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initListener dereferences every field it binds.
        initView(view);
        initListener();
    }

    private void initView(@NonNull final View view) {
        mTitle = view.findViewById(R.id.title);
        mAlarmSound = view.findViewById(R.id.cb_alarm_sound);
        mAlarmVibration = view.findViewById(R.id.cb_alarm_vibration);
        mObdAlarmSound = view.findViewById(R.id.cb_obd_alarm_sound);
        mUnitGroup = view.findViewById(R.id.rg_unit);
        mBarButton = view.findViewById(R.id.rb_bar);
        mKpaButton = view.findViewById(R.id.rb_kpa);
        mPressureMaxSeekBar = view.findViewById(R.id.pressure_max);
        mPressureMaxValue = view.findViewById(R.id.pressure_max_value);
        mPressureMinSeekBar = view.findViewById(R.id.pressure_min);
        mPressureMinValue = view.findViewById(R.id.pressure_min_value);
        mTemperatureMaxSeekBar = view.findViewById(R.id.temperature_max);
        mTemperatureMaxValue = view.findViewById(R.id.temperature_max_value);
        mChangeOrderAction = view.findViewById(R.id.fl_change_order);
        mStudyAction = view.findViewById(R.id.tv_study);
        mResetDefaultAction = view.findViewById(R.id.tv_reset_default);
    }

    private void initListener() {
        mTitle.setActionListener(mTitleActionListener);
        mAlarmSound.setOnCheckedChangeListener(mAlarmSoundCheckedChangeListener);
        mAlarmVibration.setOnCheckedChangeListener(mAlarmVibrationCheckedChangeListener);
        mObdAlarmSound.setOnCheckedChangeListener(mObdAlarmSoundCheckedChangeListener);
        mUnitGroup.setOnCheckedChangeListener(mUnitGroupCheckedChangedListener);
        mPressureMaxSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mPressureMinSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mTemperatureMaxSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mChangeOrderAction.setOnClickListener(mChangeOrderActionClickListener);
        mStudyAction.setOnClickListener(mStudyActionClickListener);
        mResetDefaultAction.setOnClickListener(mResetDefaultActionClickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter gets the activity and this fragment as its view, so from here on it may
        // call the setters below.
        mPresenter = new TPMSSettingPresenter(mActivity, this);
    }

    @Override
    public void setAlarmSound(boolean enable) {
        // detach the listener so a programmatic change is not reported back
        mAlarmSound.setOnCheckedChangeListener(null);
        mAlarmSound.setChecked(enable);
        mAlarmSound.setOnCheckedChangeListener(mAlarmSoundCheckedChangeListener);
    }

    @Override
    public void setAlarmVibration(boolean enable) {
        // Same detach, set, reattach pattern as setAlarmSound, so a value from the presenter does
        // not trigger setAlarmVibration again.
        mAlarmVibration.setOnCheckedChangeListener(null);
        mAlarmVibration.setChecked(enable);
        mAlarmVibration.setOnCheckedChangeListener(mAlarmVibrationCheckedChangeListener);
    }

    @Override
    public void setObdAlarmSound(boolean enable) {
        mObdAlarmSound.setOnCheckedChangeListener(null);
        mObdAlarmSound.setChecked(enable);
        mObdAlarmSound.setOnCheckedChangeListener(mObdAlarmSoundCheckedChangeListener);
    }

    @Override
    public void setPressureUnit(@NonNull Unit unit) {
        // Checking a radio button inside the group fires the group's listener, which would call
        // presenter.setPressureUnit back with the same unit.
        mUnitGroup.setOnCheckedChangeListener(null);
        switch (unit) {
            case KPA:
                mKpaButton.setChecked(true);
                break;
            case BAR:
                mBarButton.setChecked(true);
                break;
            // Any other unit leaves the current radio selection as it is.
            default:
                break;
        }
        mUnitGroup.setOnCheckedChangeListener(mUnitGroupCheckedChangedListener);
    }

    @Override
    public void setPressureMaxProgress(int progress) {
        // Not shielded like the checkboxes: if the progress changes, onProgressChanged reformats
        // the label through the presenter, but onStopTrackingTouch is not called, so nothing is
        // committed.
        mPressureMaxSeekBar.setProgress(progress);
    }

    @Override
    public void setPressureMaxValue(String value) {
        mPressureMaxValue.setText(value);
    }

    @Override
    public void setPressureMinProgress(int progress) {
        mPressureMinSeekBar.setProgress(progress);
    }

    @Override
    public void setPressureMinValue(String value) {
        mPressureMinValue.setText(value);
    }

    @Override
    public void setTemperatureProgress(int progress) {
        mTemperatureMaxSeekBar.setProgress(progress);
    }

    @Override
    public void setTemperatureValue(String value) {
        mTemperatureMaxValue.setText(value);
    }

    @Override
    public void onTyreDataChanged(ITPMSDevice iTyre) {
        // Each tyre data update is handed to the presenter, which decides what to refresh.
        mPresenter.setDeviceInfo(iTyre);
    }

    @Override
    public void onTyreStudySuccess(ITPMSDevice iTyre) {

    }

    @Override
    public void onTyreChange(boolean studyMode) {

    }

    @NonNull
    public BleDeviceTitleView.OnActionListener mTitleActionListener = new BleDeviceTitleView.OnActionListener() {

        @Override
        public void onActionClick(String name) {
            // Opens the help page with the argument "type" set to 1, added through ActivityBridge
            // rather than this fragment's own manager.
            BleDeviceHelpFragment fragment = new BleDeviceHelpFragment();
            Bundle args = new Bundle();
            args.putInt("type", 1);
            fragment.setArguments(args);
            ActivityBridge.getImpl()
                    .addFragment(fragment);
        }
    };

    @Nullable
    public CompoundButton.OnCheckedChangeListener mAlarmSoundCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Records an action event made of the view path plus the new state, such as
            // "<path>-true", before passing the change to the presenter.
            MobclickAgent.onAction(NewMotion.GLOBAL_STATUS, OnSingleClickListener.getViewPath(buttonView) + "-" + isChecked);
            if (null != mPresenter) {
                mPresenter.setAlarmSound(isChecked);
            }
        }
    };

    @NonNull
    public CompoundButton.OnCheckedChangeListener mAlarmVibrationCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MobclickAgent.onAction(NewMotion.GLOBAL_STATUS, OnSingleClickListener.getViewPath(buttonView) + "-" + isChecked);
            if (null != mPresenter) {
                mPresenter.setAlarmVibration(isChecked);
            }
        }
    };

    @Nullable
    public CompoundButton.OnCheckedChangeListener mObdAlarmSoundCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MobclickAgent.onAction(NewMotion.GLOBAL_STATUS, OnSingleClickListener.getViewPath(buttonView) + "-" + isChecked);
            if (null != mPresenter) {
                mPresenter.setObdAlarmSound(isChecked);
            }
        }
    };

    @NonNull
    public RadioGroup.OnCheckedChangeListener mUnitGroupCheckedChangedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any id other than rb_bar selects KPA, including -1, which RadioGroup reports when
            // its selection is cleared.
            if (null == mPresenter) return;
            if (checkedId == R.id.rb_bar) {
                mPresenter.setPressureUnit(Unit.BAR);
            } else {
                mPresenter.setPressureUnit(Unit.KPA);
            }
        }
    };

    /**
     * One listener is shared by all three seek bars and tells them apart by comparing against the
     * bound fields, so each callback handles only the bar that fired it.
     */
    @Nullable
    public SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Progress at the start of the current drag for each bar; -1 means no drag has been
        // recorded yet.
        public int pressureMaxProgress = -1;
        public int pressureMinProgress = -1;
        public int temperatureMaxProgress = -1;

        @Override
        public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
            // Saving the progress when a touch starts lets onStopTrackingTouch tell whether the
            // drag really moved the value.
            if (seekBar.equals(mPressureMaxSeekBar)) {
                pressureMaxProgress = seekBar.getProgress();
            } else if (seekBar.equals(mPressureMinSeekBar)) {
                pressureMinProgress = seekBar.getProgress();
            } else if (seekBar.equals(mTemperatureMaxSeekBar)) {
                temperatureMaxProgress = seekBar.getProgress();
            }
        }

        @Override
        public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so drags and setProgress calls both update the label, always
            // with the presenter's formatting.
            if (null == mPresenter) return;
            if (seekBar.equals(mPressureMaxSeekBar)) {
                mPressureMaxValue.setText(mPresenter.getPressuresMaxValue(progress));
            } else if (seekBar.equals(mPressureMinSeekBar)) {
                mPressureMinValue.setText(mPresenter.getPressuresMinValue(progress));
            } else if (seekBar.equals(mTemperatureMaxSeekBar)) {
                mTemperatureMaxValue.setText(mPresenter.getTemperatureValue(progress));
            }
        }

        @Override
        public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
            if (seekBar.equals(mPressureMaxSeekBar)) {
                int progress = seekBar.getProgress();
                // Example: a drag starts at 40, moves to 55 and returns to 40, so nothing is sent;
                // if it ends at 55, setPressureMaxValue(55) is called and 55 becomes the new
                // baseline.
                if (pressureMaxProgress != progress) {
                    mPresenter.setPressureMaxValue(progress);
                    pressureMaxProgress = progress;
                }
            } else if (seekBar.equals(mPressureMinSeekBar)) {
                int progress = seekBar.getProgress();
                if (pressureMinProgress != progress) {
                    mPresenter.setPressureMinValue(progress);
                    pressureMinProgress = progress;
                }
            } else if (seekBar.equals(mTemperatureMaxSeekBar)) {
                int progress = seekBar.getProgress();
                if (temperatureMaxProgress != progress) {
                    mPresenter.setTemperatureMaxValue(progress);
                    temperatureMaxProgress = progress;
                }
            }
        }
    };

    @Nullable
    public OnSingleClickListener mChangeOrderActionClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        }
    };

    @NonNull
    public OnSingleClickListener mStudyActionClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        }
    };

    @NonNull
    public OnSingleClickListener mResetDefaultActionClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Resetting goes through the presenter, which is expected to push the default values
            // back through the view setters.
            mPresenter.resetDefaultSettings();
        }
    };

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
