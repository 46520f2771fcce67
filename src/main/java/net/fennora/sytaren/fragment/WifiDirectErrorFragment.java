package net.fennora.sytaren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.qr.HWQrFragment;

/**
 * Why a scanned code led to no connection: not a car's code ("scannedINVALID"), a code for the
 * other phone system ("scannedIOS"), the car not found ("connected" false) or a message given as
 * "commonErrorStr"; scanning again reopens the QR page.
 */
public class WifiDirectErrorFragment extends BaseFragment {
    public TextView mError;

    @Override
    public String getSelfTag() {
        return "WifiDirectErrorFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi_direct_error, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mError = view.findViewById(R.id.tv_error);
        mError.setText(errorText(getArguments()));
        view.findViewById(R.id.tv_retry).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
                HWQrFragment.request2QrFragment(mActivity);
            }
        });
    }

    @NonNull
    public String errorText(@Nullable Bundle args) {
        if (args != null && args.getString("commonErrorStr") != null) {
            return args.getString("commonErrorStr");
        }
        if (args != null && args.getBoolean("scannedINVALID")) {
            return getString(R.string.qr_error_invalid);
        }
        if (args != null && args.getBoolean("scannedIOS")) {
            return getString(R.string.qr_error_ios);
        }
        return getString(R.string.qr_error_not_found);
    }
}
