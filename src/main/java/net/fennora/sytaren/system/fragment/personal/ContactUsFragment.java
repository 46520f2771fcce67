/*
 * Shows a static contact page. On creation it applies the status bar margin to the root view; its
 * only behaviour is a back icon that passes the press to the host activity.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.TranslucentStatusUtil;

public class ContactUsFragment extends BaseFragment {
    
    @Override
    public String getSelfTag() {
        return "ContactUsFragment";
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TranslucentStatusUtil.applyStatusBarMargin(view, 0);
        view.findViewById(R.ViewIds.iv_back).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // getActivity() returns null once the fragment is detached, so a tap in that state
                // is ignored.
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });
    }
}
