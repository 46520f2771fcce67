package net.fennora.sytaren.system.view.fragment;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.system.EcDebugActivity;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;

/**
 * About the app on the personal center: name and version. Five taps on the version within three
 * seconds open the debug page, as on the about layer.
 */
public class AboutFragment extends BaseSystemFragment {
    public static final String TAG = "AboutFragment";
    private TextView mVersion;
    private final long[] mHints = new long[5];

    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_about;
    }

    @Override
    public void assignViews(@NonNull View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.setting_about);
        ((TextView) view.findViewById(R.id.tv_appname)).setText(R.string.app_name);
        mVersion = view.findViewById(R.id.tv_version);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> {
            if (mFragmentActivity != null) {
                mFragmentActivity.onBackPressed();
            }
        });
    }

    @Override
    public void registListener() {
        mVersion.setOnClickListener(v -> {
            System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
            mHints[mHints.length - 1] = SystemClock.uptimeMillis();
            if (SystemClock.uptimeMillis() - mHints[0] <= 3000) {
                java.util.Arrays.fill(mHints, 0);
                EcDebugActivity.startSelfByBroadcast();
            }
        });
    }

    @Override
    public void doAction() {
        mVersion.setText(AppUtil.getAboutVersionInfo(requireContext()));
    }
}
