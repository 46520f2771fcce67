package net.fennora.sytaren.im.presenter;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.im.SafeImCallback;
import net.fennora.sytaren.im.bean.IResult;
import net.fennora.sytaren.im.view.i.SelectGroupView;

/**
 * 选择车队：把一个用户邀请进所选的房间
 */
public class SelectGroupPresenter {

    private final BaseActivity mActivity;
    @Nullable
    private SelectGroupView mView;
    private String mUserId;

    private final SafeImCallback mImCallback = new SafeImCallback() {
        @Override
        public void onInviteUsers(IResult result) {
            mActivity.runOnUiThread(() -> {
                if (mView == null) {
                    return;
                }
                if (result.isOk()) {
                    mView.onInviteUserSuccess();
                } else {
                    MToast.show(mActivity, R.string.im_invite_fail);
                }
            });
        }
    };

    public SelectGroupPresenter(BaseActivity activity, SelectGroupView view) {
        mActivity = activity;
        mView = view;
    }

    /** 被邀请的用户 */
    public void init(String userId) {
        mUserId = userId;
        ImDispatcher.get().registeImCallback(mImCallback);
    }

    public void inviteUsers(String roomId) {
        ImDispatcher.get().inviteUsers(roomId, mUserId);
    }

    public void onViewDestroy() {
        mView = null;
        ImDispatcher.get().unRegisteImCallback(mImCallback);
    }
}
