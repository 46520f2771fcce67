/*
 * Shows a screen where the user turns Bluetooth auto-launch on or off and picks one paired device
 * as the stored target. On resume and on each adapter on/off broadcast, checkBluetoothToggle
 * reloads the paired list. When Bluetooth is off or no device qualifies, the hint text becomes the
 * list's empty view; otherwise qualifying devices fill mData behind a DeviceAdapter. Tapping a row
 * stores or clears that device's address through Util, and the adapter re-reads the stored address
 * on each refresh to mark the chosen row. The toggle state is persisted through Util as well.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.bluetooth.utils.Util;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.field.Motion;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.view.CommonTitleView;
import net.fennora.sytaren.common.view.OnItemSingleClickListener;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.L;

public final class BluetoothAutoLaunchFragment extends BaseFragment implements CommonTitleView.OnTitleClickListener {

    public CheckBox mAutoLaunchToggle;
    public TextView mTvSetting;
    public TextView mTvHint;
    @Nullable
    public ListView mListView;
    @Nullable
    public DeviceAdapter mAdapter;
    @NonNull
    public List<Device> mData = new ArrayList<>();
    public BaseActivity mActivity;
    /**
     * Static, so the value is shared by all instances of this fragment; once true, taps on the
     * setting link do nothing unless something resets it.
     */
    public static boolean hasRequestBlueTooth = false;
    @Nullable
    public BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                case BluetoothAdapter.STATE_ON:
                    checkBluetoothToggle();
                    break;
            }
        }
    };
    @NonNull
    public CompoundButton.OnCheckedChangeListener mAutoLaunchCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                MobclickAgent.onAction(NewMotion.GLOBAL_STATUS, Motion.PERSON_SETTING_CLICK_BLUETOOTH_LAUNCH_OPEN.toString());
            } else {
                MobclickAgent.onAction(NewMotion.GLOBAL_STATUS, Motion.PERSON_SETTING_CLICK_BLUETOOTH_LAUNCH_CLOSE.toString());
            }
            Util.setToggle(mActivity, isChecked);
        }
    };
    @NonNull
    public OnSingleClickListener mSettingListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            try {
                if (!hasRequestBlueTooth) {
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    mActivity.startActivityForResult(intent, 10008);
                    hasRequestBlueTooth = true;
                }
            } catch (Exception e) {
                L.e(getSelfTag(), e);
            }
        }
    };
    @NonNull
    public OnItemSingleClickListener mItemClickListener = new OnItemSingleClickListener() {
        @Override
        public void onItemSingleClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Works as a toggle. If the stored address is "00:11:22:33:44:55" and that row is
            // tapped, the stored address becomes empty; tapping any other row replaces it with
            // that row's address.
            String address = Util.getAddress(mActivity);
            // Position i indexes mData directly, which matches the adapter because the adapter's
            // items come from the same list.
            Device device = mData.get(i);
            if (address != null && address.equals(device.address)) {
                Util.setAddress(mActivity, "");
            } else {
                Util.setAddress(mActivity, device.address);
            }
            if (mAdapter != null) {
                // The adapter's override re-reads the stored address before redrawing, which moves
                // the highlight to the new row.
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    public CommonTitleView mCtv_title;

    @NonNull
    @Override
    public String getSelfTag() {
        return "BluetoothAutoLaunchFragment";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every registerReceiver call, Util call and back navigation in this fragment goes through
        // this reference, so it must be set before onCreate runs.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // From API 26 the overload with an explicit export flag is used; older versions fall back
        // to the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mActivity.registerReceiver(mBluetoothReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            mActivity.registerReceiver(mBluetoothReceiver, intentFilter);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_auto_launch, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initListener, so the saved toggle state is applied before the
        // check listener exists.
        initView(view);
        initListener();
    }

    private void initView(@NonNull View view) {
        mAutoLaunchToggle = (CheckBox) view.findViewById(R.ViewIds.cb_auto_launch_toggle);
        mTvSetting = (TextView) view.findViewById(R.ViewIds.tv_setting_bluetooth);
        mListView = (ListView) view.findViewById(R.ViewIds.list_view);
        mTvHint = (TextView) view.findViewById(R.ViewIds.tv_hint);

        mAutoLaunchToggle.setChecked(Util.getToggle(mActivity));
        mCtv_title = view.findViewById(R.ViewIds.ctv_title);
        initPageTitle();
    }

    private void initPageTitle() {
        mCtv_title.setCancelVisible(false);
        mCtv_title.setTitleText(R.string.bt_auto_launch);
    }

    @Override
    public void onClickTitleBack() {
        mActivity.onBackPressed();
    }

    @Override
    public void onClickTitleCancel() {
        //nothing todo
    }

    @Override
    public void onClickTitleDone(boolean isDone) {
        //nothing todo
    }

    private void initListener() {
        mAutoLaunchToggle.setOnCheckedChangeListener(mAutoLaunchCheckListener);
        mTvSetting.setOnClickListener(mSettingListener);
        if (mListView != null) {
            mListView.setOnItemClickListener(mItemClickListener);
        }
        mCtv_title.setOnTitleClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the adapter is off, it is asked to turn on. The resulting STATE_ON broadcast reaches
        // mBluetoothReceiver and reloads the list without waiting for the next resume.
        BluetoothAdapter bluetoothAdapter = BluetoothUtil.getDefaultBluetoothAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkBluetoothToggle();
    }

    /**
     * Shared entry point for onResume and the state receiver. It chooses between loading paired
     * devices and showing the Bluetooth-off hint.
     */
    public final void checkBluetoothToggle() {
        BluetoothAdapter defaultBluetoothAdapter = BluetoothUtil.getDefaultBluetoothAdapter();
        if (defaultBluetoothAdapter != null && defaultBluetoothAdapter.isEnabled()) {
            initData();
        } else {
            // The rows are dropped, the hint is set to the Bluetooth-off message, and the hint is
            // used as the list's empty view.
            mData.clear();
            mTvHint.setText(R.string.bluetooth_not_open);
            if (mListView != null) {
                mListView.setEmptyView(mTvHint);
            }
        }
    }

    private void initData() {
        // The adapter is fetched again because it can be absent. A null or empty paired set shows
        // the no-paired-device hint; any other set goes on to initListAdapter.
        BluetoothAdapter defaultBluetoothAdapter = BluetoothUtil.getDefaultBluetoothAdapter();
        if (defaultBluetoothAdapter == null) {
            return;
        }
        @SuppressLint("MissingPermission") Set<BluetoothDevice> bondedDevices = defaultBluetoothAdapter.getBondedDevices();
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            mData.clear();
            mTvHint.setText(R.string.no_has_bond_device);
            if (mListView != null) {
                mListView.setEmptyView(mTvHint);
            }
            return;
        }
        initListAdapter(bondedDevices);
    }
    
    @SuppressLint("MissingPermission")
    public final void initListAdapter(@NonNull Set<BluetoothDevice> bondedDevices) {
        mData.clear();
        for (BluetoothDevice device : bondedDevices) {
            // A device is kept only if it has a class and either its major class is audio/video or
            // its name equals one of three exact, case-sensitive strings. A device with no class
            // is dropped even when its name matches.
            if (device != null && device.getBluetoothClass() != null &&
                    (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO ||
                            "HY82".equals(device.getName()) || "Ylfk".equals(device.getName()) || "YLFKmini".equals(device.getName()))) {
                Device deviceInfo = new Device(device.getName(), device.getAddress());
                mData.add(deviceInfo);
            }
        }
        // Every paired device can fail the filter, and in that case the same no-paired-device hint
        // is shown.
        if (mData.isEmpty()) {
            mTvHint.setText(R.string.no_has_bond_device);
            if (mListView != null) {
                mListView.setEmptyView(mTvHint);
            }
        } else {
            // The adapter is created and attached once per view. Later reloads only notify it,
            // since it reads mData directly.
            if (mAdapter == null) {
                mAdapter = new DeviceAdapter();
                if (mListView != null) {
                    mListView.setAdapter(mAdapter);
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check, together with the reset below, keeps a repeated call from unregistering
        // the same receiver twice.
        if (mBluetoothReceiver != null) {
            mActivity.unregisterReceiver(mBluetoothReceiver);
        }
        mBluetoothReceiver = null;
        // Clearing the adapter and list view means that, after the view is recreated,
        // initListAdapter builds a new adapter and attaches it to the new list view.
        mAdapter = null;
        mListView = null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public class DeviceAdapter extends BaseAdapter {

        /**
         * Holds the stored device address. It is taken at construction and refreshed on each
         * notifyDataSetChanged, so all rows in one redraw compare against the same value.
         */
        @Nullable
        public String mSpAddress;

        private DeviceAdapter() {
            mSpAddress = Util.getAddress(mActivity);
        }

        @Override
        public void notifyDataSetChanged() {
            mSpAddress = Util.getAddress(mActivity);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position; rows have no stable ids.
            return i;
        }

        @SuppressLint("ViewHolder")
        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its holder is stored in the tag; a recycled row reuses the
            // holder found there.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.bluetooth_auto_launch_list_view_item, parent, false);
                holder.device = convertView.findViewById(R.ViewIds.tv_device_info);
                holder.bind_status = convertView.findViewById(R.ViewIds.tv_bind_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Device device = mData.get(position);
            // A row is highlighted only when the stored address equals its own address. An empty
            // stored address matches no device.
            if (mSpAddress != null) {
                holder.setBindStatus(mActivity, mSpAddress.equals(device.address));
            }
            holder.device.setText(device.getFormatName(mActivity));
            return convertView;
        }
    }


    public static class Device {
        public String name;
        public String address;

        public Device(String name, String address) {
            this.name = name;
            this.address = address;
        }

        @NonNull
        public String getFormatName(@NonNull Context context) {
            String formatString = context.getString(R.string.scan_device);
            // Drops the first six characters. For example, "00:11:22:33:44:55" becomes
            // "22:33:44:55", which fills the second format slot after the name.
            return String.format(formatString, name, address.substring(6, address.length()));
        }
    }

    public static class ViewHolder {
        public TextView device;
        public TextView bind_status;

        /**
         * Matched rows get the theme colour and the bind label; others return to white with an
         * empty label. Both branches matter because holders are reused across rows.
         */
        public void setBindStatus(@NonNull Activity activity, boolean isBind) {
            if (isBind) {
                device.setTextColor(activity.getResources().getColor(R.color.theme_color));
                bind_status.setText(R.string.bind);
            } else {
                device.setTextColor(activity.getResources().getColor(R.color.white));
                bind_status.setText(R.string.nullstring);
            }
        }
    }
}
