package net.fennora.sytaren.permission;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.R;
import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.utils.PermissionRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The car's page while permissions are asked on the phone: what is asked, and that the answer is
 * given on the phone. It closes itself once a new ask it made (againRequest) is granted.
 */
public class MirrorPermissionLayer extends BaseLayer {

    private final List<CheckingPermission> permissions = new ArrayList<>();
    private TextView vTitle;
    private TextView vList;
    private boolean skipCallBack;

    @Override
    public int getLayoutId() {
        return R.layout.layer_mirror_permission;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        vTitle = view.findViewById(R.id.tv_permission_title);
        vList = view.findViewById(R.id.tv_permission_list);
        vTitle.setText(R.string.permission_layer_title);
        render();
    }

    /** The permissions being asked. */
    public void initData(@NonNull List<CheckingPermission> permissionList) {
        permissions.clear();
        permissions.addAll(permissionList);
        render();
    }

    /** The phone came to the front with the ask: the user goes on there. */
    public void firstFont() {
        if (vTitle != null) {
            vTitle.setText(R.string.permission_layer_title_on_phone);
        }
    }

    /** Asks again for these permissions; granted, this page closes. */
    public void againRequest(@NonNull List<CheckingPermission> permissionList) {
        initData(permissionList);
        PermissionRequestManager.getManager().requestPermission(permissionList, granted -> {
            if (granted) {
                finish();
            }
        });
    }

    /** The manager closes this page itself: closing it then is no answer to the ask. */
    public void skipCallBackPermissionWhenPop() {
        skipCallBack = true;
    }

    /** Closed on the car while the ask is still open: the ask counts as refused. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PermissionRequestManager manager = PermissionRequestManager.getManager();
        if (!skipCallBack && manager.isRequestState()) {
            manager.onPermissionResult(false);
        }
    }

    private void render() {
        if (vList == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (CheckingPermission permission : permissions) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(permission.getContentOnPhone());
        }
        vList.setText(sb);
    }
}
