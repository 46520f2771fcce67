package net.fennora.sytaren.permission;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.R;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.utils.DangerPermissionCheckHelper;
import net.fennora.sytaren.utils.DialogTips;
import net.fennora.sytaren.utils.PermissionCheck;

import org.greenrobot.eventbus.EventBus;

/**
 * Phone page of the "dangerous" permissions the car screens need: reading notifications (the
 * WeChat card's messages), posting notifications and, when the car opened it, the screen cast.
 * Each shows whether it is allowed; tapping a missing one asks for it. Each time the page shows,
 * the cards hear (EventBus Pair with key 0) whether WeChat messages can be read.
 */
public class DangerousPermissionFragment extends BaseFragment {

    /** Who opened the page: 0 the WeChat card, 2 the car's page command. */
    public static final String KEY_FROM_WHICH = "from_which";
    public static final int FROM_CAR = 2;
    /** The EventBus key under which the WeChat permission state is posted. */
    public static final int EVENT_WECHAT_PERMISSION = 0;

    private LinearLayout permissionList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dangerous_permission, container, false);
        permissionList = view.findViewById(R.id.ll_permissions);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @NonNull
    public List<CheckingPermission> getPermissions() {
        Bundle arguments = getArguments();
        DialogTips tips = new DialogTips();
        tips.showReadNotification = true;
        tips.showPostNotificationBar = true;
        tips.showToMirror = arguments != null && arguments.getInt(KEY_FROM_WHICH, -1) == FROM_CAR;
        return CheckingPermissionEntityUtils.getFennoRaCheckingPermission(requireContext(), tips, true);
    }

    /** Lists the permissions with their state again; an answer to an ask lists them once more. */
    public void refresh() {
        if (!isAdded() || permissionList == null) {
            return;
        }
        permissionList.removeAllViews();
        for (CheckingPermission permission : getPermissions()) {
            boolean granted = permission.checkPermission() == CheckingPermission.PermissionState.STATE_GRANT;
            TextView row = new TextView(requireContext());
            row.setText(getString(granted ? R.string.permission_state_granted : R.string.permission_state_denied,
                    permission.getContentOnPhone()));
            if (!granted) {
                row.setOnClickListener(v -> PermissionCheck.checkFennoRaPermissions(permission, ok -> refresh()));
            }
            permissionList.addView(row);
        }
        EventBus.getDefault().post(new Pair<>(EVENT_WECHAT_PERMISSION, DangerPermissionCheckHelper.wechatPermissionSuccess()));
    }
}
