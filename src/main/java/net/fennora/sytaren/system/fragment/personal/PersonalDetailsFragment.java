package net.fennora.sytaren.system.fragment.personal;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.bridge.UserSettingInterfaceImpl;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.layer.AccountManagermentLayer;
import net.fennora.sytaren.system.present.impl.PersonalDetailsFragmentPresent;
import net.fennora.sytaren.system.view.sub_inter.IPersonalDetailsView;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The user's details: avatar, nickname, bound phone, QQ and WeChat, and the account's deletion.
 */
public class PersonalDetailsFragment extends BaseSystemFragment implements IPersonalDetailsView {
    public static final String TAG = "PersonalDetailsFragment";
    private PersonalDetailsFragmentPresent mPresent;
    private TextView mTvNickName, mTvPhone;

    public static PersonalDetailsFragment newInstance() {
        return new PersonalDetailsFragment();
    }

    /** Forgets the local account after it was deleted and tells the pages that follow the login. */
    public static void releaseAccount(FragmentActivity activity, boolean isAdded) {
        AccountManagermentLayer.releaseAccount();
        UserSettingInterfaceImpl.get().userLogout();
    }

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
        return R.layout.fragment_personal_details;
    }

    @Override
    public void initPresenter() {
        mPresent = new PersonalDetailsFragmentPresent((BaseActivity) mFragmentActivity, this);
    }

    @Override
    public void assignViews(@NonNull View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.system_personal_details);
        mTvNickName = view.findViewById(R.id.tv_nick_name);
        mTvPhone = view.findViewById(R.id.tv_phone);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> mPresent.onClickTopLeftButton());
        view.findViewById(R.id.rl_avatar).setOnClickListener(v -> mPresent.clickAvatar());
        view.findViewById(R.id.rl_nick_name).setOnClickListener(v -> mPresent.clickNickName());
        view.findViewById(R.id.rl_phone).setOnClickListener(v -> mPresent.clickPhoneNum());
        view.findViewById(R.id.rl_qq).setOnClickListener(v -> mPresent.clickQQ());
        view.findViewById(R.id.rl_wechat).setOnClickListener(v -> mPresent.clickWechat());
        view.findViewById(R.id.rl_destroy_account).setOnClickListener(v -> mPresent.clickDestroyAccount());
    }

    @Override
    public void registListener() {
    }

    @Override
    public void doAction() {
        mTvNickName.setText(SpUtil.getString(getContext(), "nick_name", ""));
        mTvPhone.setText(mPresent.getPhoneNum());
    }

    @Override
    public void onClickTopLeftButton() {
        if (mFragmentActivity != null) {
            mFragmentActivity.onBackPressed();
        }
    }

    @Override
    public void onClickListViewItem(int position) {
    }

    @Override
    public void clickAvatar() {
        ActivityBridge.getImpl().addFragment(Gallery.newInstance());
    }

    @Override
    public void clickDestroyAccount() {
        DestroyAccount destroyAccount = DestroyAccount.newInstance();
        destroyAccount.setOnClickListener(this::onClickTopLeftButton);
        ActivityBridge.getImpl().addFragment(destroyAccount);
    }

    @Override
    public void clickNickName() {
        ActivityBridge.getImpl().addFragment(ChangeNickname.newInstance());
    }

    @Override
    public void clickPhoneNum() {
        if (!mPresent.isBindPhone()) {
            ActivityBridge.getImpl().replaceFragment(BindPhoneFragment.newInstance());
        }
    }

    @Override
    public void clickQQ() {
        mPresent.BindThird(SharePlatform.QQ);
    }

    @Override
    public void clickWechat() {
        mPresent.BindThird(SharePlatform.WEIXIN);
    }

    @Override
    public void clickCarModel() {
    }

    @Override
    public void clickSex() {
    }

    @Override
    public void clickAge() {
    }
}
