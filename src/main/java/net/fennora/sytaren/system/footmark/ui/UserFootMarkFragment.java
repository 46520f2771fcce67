package net.fennora.sytaren.system.footmark.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.footmark.view.FootMarkView;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;

/**
 * The user's foot marks: the recorded navigations on a map and in a list.
 */
public class UserFootMarkFragment extends BaseSystemFragment implements FootMarkView.OnFootMarkActionListener {
    public static final String TAG = "UserFootMarkFragment";
    protected FootMarkView mFootMarkView;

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
        return R.layout.fragment_user_foot_mark;
    }

    @Override
    public void assignViews(@NonNull View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(mStringBean.my_foot_mark);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> {
            if (mFragmentActivity != null) {
                mFragmentActivity.onBackPressed();
            }
        });
        mFootMarkView = view.findViewById(R.id.foot_mark_view);
    }

    @Override
    public void registListener() {
        mFootMarkView.setOnActionListener(this);
    }

    @Override
    public void doAction() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFootMarkView.onCreate(savedInstanceState);
        // the trips: the cache when filled, else the server's (or the local ones after a login)
        mFootMarkView.display(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFootMarkView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFootMarkView.onPause();
    }

    @Override
    public void onFootMarkDataFillFinish(boolean isEmpty) {
        SytarenDialogUtil.dismiss();
    }

    @Override
    public void onStartRequest(int stringResId) {
        SytarenDialogUtil.show(getString(stringResId));
    }

    @Override
    public void onNotOpenNewWork() {
        SytarenDialogUtil.dismiss();
        CToast.show(R.string.stander_network_avoid);
    }

    @Override
    public void onRequestFailure() {
        SytarenDialogUtil.dismiss();
        CToast.show(R.string.get_foot_mark_info_failed);
    }
}
