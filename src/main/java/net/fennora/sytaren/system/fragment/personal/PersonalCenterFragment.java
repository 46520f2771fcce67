/*
 * Drives the personal-center screen: an account header (avatar, nickname, level, ID, points and
 * daily sign-in), a grid of feature entries, and rows for help, settings, update check, feedback,
 * contact and about. Almost everything shown is read back from SpUtil preferences and the login
 * token. Network calls for user info, sign-in and update write into those preferences, and change
 * events arriving through onRefresh also trigger a redraw from them. The base fragment's steps are
 * expected to run in order: views are bound in assignViews, clicks are wired and the sign status
 * fetched in registListener, and doAction fills the widgets, grid and unread badge. The update
 * check pairs a main-thread UpdateHandler with a background dot-animation thread; the two
 * coordinate only through the shared bStop flag.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.trinea.android.common.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.lang.ref.WeakReference;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.amap3d.database.FootMarkUiHelper;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.TrueMirrorPayManager;
import net.fennora.sytaren.common.UpdateApk;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.home.IKTHomeCallBackmanager;
import net.fennora.sytaren.common.httpapi.BaseJsonHttpResponseListener;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.ToastHttpCodeMessage;
import net.fennora.sytaren.common.httpapi.api.CheckUpdate;
import net.fennora.sytaren.common.httpapi.api.SignIn;
import net.fennora.sytaren.common.httpapi.api.UserInfo;
import net.fennora.sytaren.common.httpapi.request.SignInRequest;
import net.fennora.sytaren.common.httpapi.request.UserInfoRequest;
import net.fennora.sytaren.common.httpapi.response.AfterEntity;
import net.fennora.sytaren.common.httpapi.response.CheckUpdateResponse;
import net.fennora.sytaren.common.httpapi.response.SignInResponse;
import net.fennora.sytaren.common.httpapi.response.UserInfoResponse;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.PersonalInfoChangeManager;
import net.fennora.sytaren.common.view.OnItemSingleClickListener;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.im.h5.H5Constant;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.PersonalCenterGVAdapter;
import net.fennora.sytaren.system.footmark.ui.UserFootMarkFragment;
import net.fennora.sytaren.system.footmark.ui.UserRankingFragment;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.fragment.SettingsNewFragment;
import net.fennora.sytaren.system.inter.SystemCenterMessageNumListener;
import net.fennora.sytaren.system.pay.BasePro;
import net.fennora.sytaren.system.pay.ConnectPro;
import net.fennora.sytaren.system.pay.CustomChargeManger;
import net.fennora.sytaren.system.pay.fragment.H5PersonalPayFragment;
import net.fennora.sytaren.system.present.impl.PersonalMessageCenterHelper;
import net.fennora.sytaren.system.view.fragment.AboutFragment;
import net.fennora.sytaren.system.view.fragment.imp.OfflineMapFragment;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.GeneralUtil;
import net.fennora.sytaren.utils.GlideRoundImageViewTarget;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WeakReferenceHandler;

public final class PersonalCenterFragment extends BaseSystemFragment
        implements SystemCenterMessageNumListener,
        PersonalInfoChangeManager.RefreshListener,
        OnThemeChangedListener {
    public static final String TAG = "PersonalCenterFragment";

    /**
     * Nickname limit used by setNickName: a name whose StringUtils.getTextLength exceeds twice
     * this value (14) is cut to 7 units and gets "..." appended.
     */
    public static final int MAX_NICK_NAME_LEN_FOR_PORTRAIT = 7;
    protected TextView mTvNickName;
    protected TextView mTvLevel;
    protected TextView mTvId;
    protected TextView mTvIntegralDes;
    protected ImageView mCiUserIcon;
    protected ImageView mLvImg;
    public LinearLayout llRoot;
    @Nullable
    protected PersonalInfoChangeManager receiver;
    /**
     * 升级检测时点动画的最大刷新次数
     */
    public static final int VERSION_UPDATE_MAX_TIMES = 50;
    /**
     * 最大点数为三个点
     */
    public static final int VERSION_UPDATE_MAX_DOTNUM = 3;
    /**
     * 表示正常显示的版本号x.x.x
     */
    public static final int VERSION_NORMAL = 0;
    /**
     * 表示升级检测中。可以刷新UI
     */
    public static final int VERSION_UPDATE = 1;
    /**
     * 表示第一个点出现
     */
    public static final int VERSION_UPDATE_ONE_DOT = 2;
    /**
     * 表示第二个点出现
     */
    public static final int VERSION_UPDATE_TWO_DOT = 3;
    /**
     * 表示第三个点出现
     */
    public static final int VERSION_UPDATE_THR_DOT = 4;
    /**
     * 表示没有点出现
     */
    public static final int VERSION_UPDATE_NO_DOT = 5;
    /**
     * 安装下载好的新版本
     */
    public static final int UPDATE_LOCAL_NEW_APK = 10;
    /**
     * 升级检测线程中断变量
     */
    public boolean bStop = false;
    /**
     * 升级检测消息处理
     */
    public UpdateHandler mUPdateHandler;
    /**
     * 检测升级实体类
     */
    @Nullable
    public UpdateApk mUpdateApk;

    public FrameLayout flPresenalMessage;
    public TextView tvPersonalMessage;
    public ImageView vBack;
    public TextView tvTitle;

    public RelativeLayout rlHeaderTop;

    protected LinearLayout mRlName;
    public LinearLayout mRlJifen;
    protected RelativeLayout mRlSignIn;
    protected RelativeLayout mRlRight;
    protected GridView mGvRight;
    protected ImageView mIvSignIn;
    protected TextView mTvSignInDes;
    protected TextView mTvCredit;
    @Nullable
    public PersonalCenterGVAdapter adapter;

    public RelativeLayout rlUseHelp;

    public TextView tvUseHelpTitle;

    public RelativeLayout rlSystemSettings;
    public TextView tvSystemSettings;
    public RelativeLayout rlSystemUpdate;
    public TextView tvSystemUpdate;

    public TextView tvSystemUpdateVersion;

    public RelativeLayout rlSystemFeedback;
    public RelativeLayout rlSystemContactUs;
    public TextView tvSystemFeedback;
    public TextView tvSystemContactUs;

    public RelativeLayout rlSystemAbout;
    public TextView tvSystemAbout;

    /**
     * 单击事件
     */
    @NonNull
    public final OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            int id = v.getId();
            if (id == R.ViewIds.rl_header_top
                    || id == R.ViewIds.rl_name) {
                rlLeftTopClick();
            } else if (id == R.ViewIds.rl_sign_in) {
                rlSignInClick();
            } else if (id == R.ViewIds.rl_system_about) {
                aboutClick();
            } else if (id == R.ViewIds.rl_system_settings) {
                llSettingsClick();
            } else if (id == R.ViewIds.rl_system_feedback) {
                llFeedBackClick();
            } else if (id == R.ViewIds.rl_system_update) {
                updateClick();
            } else if (id == R.ViewIds.rl_contact_us) {
                ActivityBridge.getImpl().addFragment(new ContactUsFragment());
            } else if (id == R.ViewIds.iv_system_back) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            } else if (id == R.ViewIds.fl_presenal_message) {
                // The use-help entry checks connectivity before opening the help page; when
                // offline it shows the network toast and stops there.
                rlMessageCenterClick();  // 消息中心
            }else if(id == R.ViewIds.rl_use_help){
                if(!NetUtils.isOpenNetWork(mContext)){
                    CToast.show(net.fennora.sytaren.common.R.string.stander_network_avoid);
                    return;
                }
                //使用帮助,带网络判断
                ActivityBridge.getImpl().toEasyHelpFragment(0, mActivity.getString(R.string.user_help));
            }
        }
    };

    @NonNull
    @Override
    public String getSelfTag() {
        return TAG;
    }

    /**
     * Label of the last grid item tapped; clickGridViewItem matches on this field, so it must be
     * set before that method is called.
     */
    public String mTitle;

    /**
     * Held weakly so this fragment does not keep the callback's owner alive; it stays null until
     * setShadeAction is called.
     */
    public WeakReference<PersonalShadeActionCallback> mShadeActionReference;

    /**
     * Grid items are recognised by their displayed label, not by position. Items whose adapter
     * text is empty are skipped.
     */
    @NonNull
    public OnItemSingleClickListener itemSingleClickListener = new OnItemSingleClickListener() {
        @Override
        public void onItemSingleClick(AdapterView<?> parent, @NonNull View view, int position, long id) {
            if (TextUtils.isEmpty(adapter.getItem(position))) {
                return;
            }
            // The label is read from the tapped cell's tv_item_name, so it matches the text the
            // adapter put on screen.
            TextView tv_item_name = (TextView) view.findViewById(R.ViewIds.tv_item_name);
            mTitle = tv_item_name.getText().toString();
            clickGridViewItem(mTitle);
        }
    };

    /**
     * True for every configuration except the stand build. When true, the sign-in, points and
     * level widgets are hidden wherever this is checked.
     */
    public final boolean showSign() {
        return !Config.isStand();
    }

    /**
     * Undoes the listener registration made in onCreateView and resets the room-info flag to the
     * same blank value onBackPressed writes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PersonalInfoChangeManager.get().removeListener(this);
        SpUtil.put(mActivity, "isRoomInfoCleared", " ");
    }

    public void llCarLinkClick(){}


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before the view exists, so onRefresh may arrive early; the handlers there
        // check isAdded or mActivity where it matters.
        PersonalInfoChangeManager.get().addListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_system_center;
    }

    @Override
    public void assignViews(@NonNull View view) {
        llRoot = (LinearLayout)view.findViewById(R.ViewIds.ll_root);

        vBack = (ImageView) view.findViewById(R.ViewIds.iv_system_back);
        tvTitle = (TextView) view.findViewById(R.ViewIds.tv_title);
        flPresenalMessage = (FrameLayout) view.findViewById(R.ViewIds.fl_presenal_message);
        tvPersonalMessage = (TextView) view.findViewById(R.ViewIds.tv_presenal_message);
        rlHeaderTop = (RelativeLayout) view.findViewById(R.ViewIds.rl_header_top);
        mRlName = (LinearLayout) view.findViewById(R.ViewIds.rl_name);
        mCiUserIcon = (ImageView) view.findViewById(R.ViewIds.ci_user_icon);
        mTvNickName = (TextView) view.findViewById(R.ViewIds.tv_nick_name);
        mTvIntegralDes = (TextView) view.findViewById(R.ViewIds.tv_integral_des);
        mRlJifen = (LinearLayout) view.findViewById(R.ViewIds.rl_jifen);
        mRlSignIn = (RelativeLayout) view.findViewById(R.ViewIds.rl_sign_in);
        mIvSignIn = (ImageView) view.findViewById(R.ViewIds.iv_sign_in);
        mTvSignInDes = (TextView) view.findViewById(R.ViewIds.tv_sign_in_des);
        mTvLevel = (TextView) view.findViewById(R.ViewIds.tv_level);
        mLvImg = (ImageView) view.findViewById(R.ViewIds.level_img);
        mTvId = (TextView) view.findViewById(R.ViewIds.tv_id);
        mTvCredit = (TextView)view.findViewById(R.ViewIds.tv_sign_in_credit);
        mRlRight = (RelativeLayout) view.findViewById(R.ViewIds.rl_right);
        mGvRight = (GridView) view.findViewById(R.ViewIds.gv_system);

        rlUseHelp = (RelativeLayout) view.findViewById(R.ViewIds.rl_use_help);
        tvUseHelpTitle = (TextView) view.findViewById(R.ViewIds.tv_use_help_title);
        rlSystemSettings = (RelativeLayout) view.findViewById(R.ViewIds.rl_system_settings);
        tvSystemSettings = (TextView) view.findViewById(R.ViewIds.tv_system_settings);
        rlSystemUpdate = (RelativeLayout) view.findViewById(R.ViewIds.rl_system_update);
        tvSystemUpdate = (TextView) view.findViewById(R.ViewIds.tv_system_update);

        tvSystemUpdateVersion = (TextView) view.findViewById(R.ViewIds.tv_system_update_version);

        rlSystemFeedback = (RelativeLayout) view.findViewById(R.ViewIds.rl_system_feedback);
        tvSystemFeedback = (TextView) view.findViewById(R.ViewIds.tv_system_feedback);

        rlSystemContactUs = (RelativeLayout) view.findViewById(R.ViewIds.rl_contact_us);
        tvSystemContactUs = (TextView) view.findViewById(R.ViewIds.tv_contact_us);

        rlSystemAbout = (RelativeLayout) view.findViewById(R.ViewIds.rl_system_about);
        tvSystemAbout = (TextView) view.findViewById(R.ViewIds.tv_system_about);

        // Runs after all header views are bound, because it toggles several of them at once.
        resetAvtorAndIntegral();

        // Sending VERSION_NORMAL at once makes the update row show the current version name
        // instead of the layout's default text.
        mUPdateHandler = new UpdateHandler(this);
        mUPdateHandler.sendEmptyMessage(VERSION_NORMAL);

        // Runs last, because its visibility choices override those made by resetAvtorAndIntegral
        // for the non-stand configuration.
        initConfigView();
    }

    /**
     * Applies build-configuration visibility. Outside the stand build, the sign-in block and
     * credits are hidden and the contact and message entries are removed. The configuration that
     * hides the header and grid also retitles the screen as settings. onLayoutChange then
     * recomputes the points row.
     */
    public final void initConfigView(){
    	if(showSign()){
    		showSign(false);
    		showCredits(false);
    	}
        if(Config.isFord()){
            rlHeaderTop.setVisibility(View.GONE);
            mGvRight.setVisibility(View.GONE);
            tvTitle.setText(getString(R.string.setting));
        }
        if (Config.isStand()) { // stand
            rlSystemContactUs.setVisibility(View.VISIBLE);
        } else { // base
            rlSystemContactUs.setVisibility(View.GONE);
            flPresenalMessage.setVisibility(View.GONE);
        }

        onLayoutChange();
    }

    @Override
    public void onDestroyView() {
        // Detaches this fragment as the unread-count listener and tears down the shared message
        // helper together with the view, so no count update reaches released widgets.
        super.onDestroyView();
        PersonalMessageCenterHelper handler = PersonalMessageCenterHelper.getInstance();
        handler.resetNumberListener();
        handler.onDestroy();
    }

    /**
     * Hides the whole points row only when both of its children are GONE. For example, logged out,
     * resetAvtorAndIntegral sets both GONE, so the row collapses; if either is VISIBLE or
     * INVISIBLE, the row stays visible.
     */
    public final void onLayoutChange() {
        if (mRlSignIn.getVisibility() == View.GONE && mTvIntegralDes.getVisibility() == View.GONE) {
            mRlJifen.setVisibility(View.GONE);
        } else {
            mRlJifen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Credits and level show only when asked for and a login token exists; any other call hides
     * both.
     */
    public final void showCredits(boolean b) {
        if (b && !TextUtils.isEmpty(Accounts.getToken(mActivity))) {
            mTvIntegralDes.setVisibility(View.VISIBLE);
            mTvLevel.setVisibility(View.VISIBLE);
        } else {
            mTvIntegralDes.setVisibility(View.GONE);
            mTvLevel.setVisibility(View.GONE);
        }

    }

    /**
     * Same rule as showCredits: the sign-in block needs both the flag and a non-empty token.
     */
    public final void showSign(boolean b) {
        if (b && !TextUtils.isEmpty(Accounts.getToken(mActivity))) {
            mRlSignIn.setVisibility(View.VISIBLE);
        } else {
            mRlSignIn.setVisibility(View.GONE);
        }
    }

    /**
     * Logged in, the sign-in, points and level widgets are hidden outside the stand build and
     * shown inside it, the nickname takes the focus colour and the avatar is loaded. Logged out,
     * any pending Glide load on the icon is cleared so a late result cannot overwrite the
     * placeholder background.
     */
    public final void resetAvtorAndIntegral() {
        if (!TextUtils.isEmpty(getToken())) {
            if(showSign()){
                mRlSignIn.setVisibility(View.GONE);
                mTvIntegralDes.setVisibility(View.GONE);
                mTvLevel.setVisibility(View.GONE);
            }else {
                mRlSignIn.setVisibility(View.VISIBLE);
                mTvIntegralDes.setVisibility(View.VISIBLE);
                mTvLevel.setVisibility(View.VISIBLE);
            }

            mTvNickName.setTextColor(getResources().getColor(R.color.C_Text_Focus));
            setAvatar();
        } else {
            mTvNickName.setTextColor(getResources().getColor(R.color.C_Text_Main));
            mTvIntegralDes.setVisibility(View.GONE);
            mRlSignIn.setVisibility(View.GONE);
            Glide.with(mContext).clear(mCiUserIcon);
            mCiUserIcon.setBackgroundResource(R.drawable.unlog_default);
        }

    }

    /**
     * 获取版本名
     */
    @Nullable
    public final String getAppVersionCode(@NonNull PackageManager pm) {
        // Returns the installed package's versionName, or null when the package manager cannot
        // find it; the caller skips the label on null.
        try {
            PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, e);
        }
        return null;
    }

    @Override
    public void registListener() {
        vBack.setOnClickListener(mSingleClickListener);
        flPresenalMessage.setOnClickListener(mSingleClickListener);
        rlHeaderTop.setOnClickListener(mSingleClickListener);
        mRlSignIn.setOnClickListener(mSingleClickListener);
        mRlName.setOnClickListener(mSingleClickListener);
        mGvRight.setOnItemClickListener(itemSingleClickListener);
        rlUseHelp.setOnClickListener(mSingleClickListener);
        rlSystemSettings.setOnClickListener(mSingleClickListener);
        rlSystemUpdate.setOnClickListener(mSingleClickListener);
        rlSystemFeedback.setOnClickListener(mSingleClickListener);
        rlSystemContactUs.setOnClickListener(mSingleClickListener);
        rlSystemAbout.setOnClickListener(mSingleClickListener);
        getServerSignStatus();
    }

    public void getServerSignStatus(){
        // Only logged-in users are queried; otherwise the stored sign flag is left as it is.
        if(SpUtil.isOnLogin(getContext())) {
            HttpApiBase<UserInfoRequest, UserInfoResponse> api = new UserInfo();
            UserInfoRequest signRequest = new UserInfoRequest();
            api.setBody(signRequest);
            api.setOnJsonHttpResponseListener(new BaseJsonHttpResponseListener<UserInfoResponse>() {

                @Override
                public void onSuccess(@Nullable UserInfoResponse result, String message) {
                    // The callback work is moved to the main thread because setIsSign changes an
                    // ImageView.
                    CBThreadPoolExecutor.runOnMainThread(() -> {
                        if (null != result) {
                            try {
                                // A numeric distance such as "1234" becomes 1234 in
                                // FootMarkUiHelper.totalNavigationDistance. A value like "12.5"
                                // throws NumberFormatException, which also skips storing the sign
                                // flag; setIsSign still runs with the previous stored value.
                                String distance = result.getUser_info().getTotal_distance();
                                if (distance != null && distance.length() > 0) {
                                    FootMarkUiHelper.totalNavigationDistance = Integer.parseInt(distance);
                                }
                                SpUtil.put(mActivity, "sign", result.getSign_in());
                            } catch (NumberFormatException e) {
                                L.e(TAG,e);
                            }
                        }
                        setIsSign();
                    });

                }

                @Override
                public void onFailure(Throwable throwable, String message) {
                    super.onFailure(throwable, message);
                }
            });
            api.post();
        }
    }

    /**
     * Badge update from the unread count. It does nothing before the view is bound or once the
     * fragment is detached, and posts to the view so it can be called from any thread.
     */
    public void setNotRead(int i) {
        if (null != tvPersonalMessage && isAdded()) {
            tvPersonalMessage.post(() -> {
                // Zero or a negative count hides the badge; a count of 3 shows the text "3".
                if (i <= 0) {
                    tvPersonalMessage.setVisibility(View.GONE);
                } else {
                    tvPersonalMessage.setVisibility(View.VISIBLE);
                    tvPersonalMessage.setText(i + "");
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Resets the room-info marker to a blank value when it was set to roomListDestroyed.
        if("roomListDestroyed".equals(SpUtil.getString(mActivity,"isRoomInfoCleared"," "))){
            SpUtil.put(mActivity,"isRoomInfoCleared"," ");
        }
        PersonalShadeActionCallback action = getShadeActionCallback();
        if (action != null) {
            action.onBack();
        }
        // False in every case, after notifying the shade callback if one is still alive.
        return false;
    }

    @Override
    public void doAction() {
        // isLogin is called for its side effect: with no token it clears the stored user info
        // before the widgets read it.
        isLogin();
        initWidget();
        onSetAdapter();
        loadMessageNotRead();
    }

    /**
     * Returns whether a token exists. With none, it also calls
     * ToastHttpCodeMessage.clearUserInfo(false), so stale profile preferences do not show.
     */
    public boolean isLogin() {
        if (TextUtils.isEmpty(getToken())) {
            ToastHttpCodeMessage.clearUserInfo(false);
            return false;
        }
        return true;
    }

    /**
     * Picks the avatar image: the logged-out placeholder with no token, a generic user icon when
     * logged in without a stored avatar path, or otherwise the stored path loaded by Glide. The
     * home-screen icon is then refreshed in every case.
     */
    public void setAvatar() {
        String path = SpUtil.getString(mFragmentActivity, "avatar", "");
        if (TextUtils.isEmpty(getToken())) {
            mCiUserIcon.setImageResource(R.drawable.unlog_default);
        } else {
            if (TextUtils.isEmpty(path)) {
                mCiUserIcon.setImageResource(R.drawable.general_icon_im_user_circle);
            } else {
                // Disk caching of both source and decoded image lets the avatar reload without
                // another download; a failed load falls back to the logged-out placeholder.
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.unlog_default)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                // The round target takes the x150 dimension as its size and the same placeholder
                // for failures.
                GlideRoundImageViewTarget glideRoundImageTarget = new GlideRoundImageViewTarget(mCiUserIcon,
                        (int) mActivity.getResources().getDimension(R.dimen.x150), R.drawable.unlog_default);
                // The application context is used, so the load is not tied to this fragment's
                // lifecycle.
                Glide.with(mActivity.getApplicationContext())
                        .asBitmap()
                        .load(path)
                        .apply(options)
                        .into(glideRoundImageTarget);
            }
        }
        //刷新主页头像
        IKTHomeCallBackmanager.IKTHOmeCallBack ikthOMeCallBack = IKTHomeCallBackmanager.Companion.getInstance().getIkthOmeCallBack();
        if (ikthOMeCallBack != null){
            ikthOMeCallBack.refreshHomeUserIcon();
        }
    }

    public void setNickName() {

        // The login prompt text is both the default and a marker: a stored name equal to it means
        // no real nickname has been set.
        String nickName = SpUtil.getString(mFragmentActivity, "nick_name", mStringBean.system_user_login_text_login);
        if (TextUtils.isEmpty(Accounts.getToken(mContext))) {
            nickName = mStringBean.system_user_login_text_login;
        } else if (mStringBean.system_user_login_text_login.equals(nickName)) {
            // A logged-in user whose stored name is still the prompt text gets a fixed prefix plus
            // their user ID, which is saved so later reads find a real name.
            nickName = "车友" + Accounts.getUserId(mFragmentActivity);
            SpUtil.put(mActivity, "nick_name", nickName);
        }

        String suffix = "";
        // 若中文超长, 需截取换为...
        if (StringUtils.getTextLength(nickName) > MAX_NICK_NAME_LEN_FOR_PORTRAIT * 2) {
            nickName = StringUtils.subStringChineseLen(nickName, MAX_NICK_NAME_LEN_FOR_PORTRAIT);
            suffix = "...";
        }
        mTvNickName.setText(nickName + suffix);
    }

    /**
     * 设置头像的等级图标
     */
    public final void setLevel() {
        // An empty level makes both widgets INVISIBLE, keeping their space in the header. When the
        // level is set but showSign() is true they are GONE. Otherwise, a stored level "5" is
        // shown as "LV 5".
        String mLevel = SpUtil.getString(mFragmentActivity, "level", "");
        if (TextUtils.isEmpty(mLevel)) {
            mTvLevel.setVisibility(View.INVISIBLE);
            mLvImg.setVisibility(View.INVISIBLE);
        } else {
            if (showSign()) {
                mTvLevel.setVisibility(View.GONE);
                mLvImg.setVisibility(View.GONE);
            } else {
                mTvLevel.setVisibility(View.VISIBLE);
                mLvImg.setVisibility(View.VISIBLE);
                mTvLevel.setText("LV " + mLevel);
            }
        }
    }

    public void setId() {
        // The ID is shown only when SpUtil reports a login; otherwise the empty string hides the
        // field.
        String mUserId = SpUtil.isOnLogin(mFragmentActivity) ? Accounts.getUserId(mFragmentActivity) : "";
        if (TextUtils.isEmpty(mUserId)) {
            mTvId.setVisibility(View.INVISIBLE);
        } else {
            mTvId.setVisibility(View.VISIBLE);
            // A user ID of 1024 is shown as "(1024)".
            mTvId.setText("(" + mUserId + ")");
        }
    }

    public void setIsSign() {
        // A missing preference defaults to "0", so the unsigned icon shows until a sign-in is
        // recorded.
        String mIsSign = SpUtil.getString(mFragmentActivity, "sign", "0");
        setIsSign(mIsSign);
    }

    public void setIsSign(String isSign) {
        // Only the exact value "0" counts as not signed; "1" and any other value show the signed
        // icon.
        if ("0".equals(isSign)) {
            mIvSignIn.setImageResource(R.drawable.sign);
        } else {
            mIvSignIn.setImageResource(R.drawable.signed);
        }
    }


    public void setIntegral() {
        // This can run from onRefresh after the view is gone, hence the attachment and null checks
        // before getString.
        if(!isAdded() || mTvIntegralDes == null){
            return;
        }
        // A stored value of 120 is shown as the integration label followed by ": 120"; missing
        // points show as 0.
        String mIntegral = SpUtil.getString(mFragmentActivity, "integral", "0");
        mTvIntegralDes.setText(getString(R.string.system_user_login_text_integration) + ": " + mIntegral);
    }

    /**
     * Refreshes every header field from preferences. isLogin runs first so a missing token clears
     * stored user data before the setters read it.
     */
    public void initWidget() {
        if(!isAdded()){
            return;
        }
        isLogin();
        setAvatar();
        setNickName();
        setLevel();
        setIsSign();
        setIntegral();
        setId();
    }


    public void rlLeftTopClick() {
        // The header click needs the hosting activity to record where the login came from.
        if (mFragmentActivity == null) return;

        if (isLogin()) {
            ActivityBridge.getImpl().addFragment(PersonalDetailsFragment.newInstance());
        } else {
            // Records the entry point before opening the login screen.
            SpUtil.put(mFragmentActivity, "WhichFragmentFrom", "PersonalCenterFragment-clickLogin");
            ActivityBridge.getImpl().addFragment(new LoginFragment());
        }
    }

    public void rlSignInClick() {
        // A stored "1" means already signed in today, so no request is sent; any other value,
        // including the default "0", starts the sign-in call.
        if ("1".equals(SpUtil.getString(mFragmentActivity, "sign", "0"))) {
            CToast.show(R.string.sign_finished);
            return;
        }
        HttpApiBase<SignInRequest, SignInResponse> httpApiBase = new SignIn();
        SignInRequest signRequest = new SignInRequest();
        signRequest.setActions("signIn");
        httpApiBase.setBody(signRequest);
        httpApiBase.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<SignInResponse>() {
            @Override
            public void onSuccess(@NonNull SignInResponse result, String message) {
                // Moved to the main thread because initWidget updates views.
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    if (null != result) {
                        // The sign flag and the post-reward credits, experience and level from the
                        // response are stored first, so the following initWidget shows the new
                        // values.
                        SpUtil.put(mActivity, "sign", "1");
                        AfterEntity after = result.getUser_reward_info().getAfter();
                        SpUtil.put(mActivity, "integral", after.getCredits());
                        SpUtil.put(mActivity, "after_experience", after.getExperience());
                        SpUtil.put(mActivity, "level", after.getLevel());
                    }
                    initWidget();
                });
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
            }
        });

        httpApiBase.post();
    }

    public void llFootPrintClick() {
        ActivityBridge.getImpl().addFragment(new UserFootMarkFragment());
    }

    public void llRankingPrintClick() {
        ActivityBridge.getImpl().addFragment(new UserRankingFragment());
    }

    public void llOfflineMapClick() {
        ActivityBridge.getImpl().addFragment(OfflineMapFragment.newInstance());
    }

    public void llTPMSScanClick(){

    }



    /**
     * Opens the shop page through a view intent, using the app scheme when that package is
     * installed and the web address otherwise.
     */
    public void toShop() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = BaseActivity.checkPackage(mActivity, "com.taobao.taobao") ?
                Uri.parse("taobao://carshop.example/") : Uri.parse("http://carshop.example/");
        // NEW_TASK lets the target open as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        try {
            // Any failure to start the target, such as no handler for the URI, is logged and the
            // click is dropped.
            mActivity.startActivity(intent);
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    /**
     * Returns true after showing the network toast when offline, so callers can stop with a single
     * check.
     */
    public final boolean ClickWhenNoWork() {
        if (!NetUtils.isOpenNetWork(mActivity)) {
            CToast.show(R.string.stander_network_avoid);
            return true;
        }
        return false;
    }

    public void llFeedBackClick() {
        ActivityBridge.getImpl().addFragment(FeedBack.newInstance());
    }

    public void llSettingsClick() {
        ActivityBridge.getImpl().addFragment(new SettingsNewFragment());
    }

    public void llBuyHardwareClick() {
        if (ClickWhenNoWork()) {
            return;
        }
        ActivityBridge.getImpl().addFragment(new WrcBuyFragment());
    }

    public void llScanHardwareCLick() {
        ActivityBridge.getImpl().addFragment(new WrcMainFragment());
    }

    /**
     * Compares mTitle, set by the grid listener, with each localized label; the first match wins.
     * The tpms and VIP labels are matched ignoring case, the others exactly, and an unmatched
     * label does nothing.
     */
    public void clickGridViewItem(String text) {
        if (mTitle.equals(mStringBean.taobao_shop)) {
            toShop();
        } else if (mTitle.equals(mStringBean.my_foot_mark)) {
            llFootPrintClick();
        } else if (mTitle.equals(mStringBean.milestone_ranking)) {
            llRankingPrintClick();
        } else if (mTitle.equals(mStringBean.off_map)) {
            llOfflineMapClick();
        } else if (mTitle.equals(mStringBean.car_conn)) {
            llCarLinkClick();
        } else if (mTitle.equals(mStringBean.suggestion_feedback)) {
            llFeedBackClick();
        } else if (mTitle.equals(mStringBean.settings)) {
            llSettingsClick();
        } else if (mTitle.equals(mStringBean.system_buy_hardware)) {
            llBuyHardwareClick();
        } else if(mTitle.equals(mStringBean.system_scan_hardware)) {
            llScanHardwareCLick();
        }else if(mTitle.equalsIgnoreCase(mStringBean.tpms)) {
            llTPMSScanClick();
        }else if(mTitle.equalsIgnoreCase(mStringBean.system_vip)){
            // A logged-out user is sent to login first; the callback opens the VIP page once login
            // succeeds, while loginResult ignores the result.
            if(SpUtil.isOnLogin(getContext())){
                toVipWeb();
            }else{
                if(mFragmentActivity == null){
                    L.e(TAG,"click toVipWeb mFragmentActivity null");
                    return;
                }
                // The entry point is recorded for the login screen, as in rlLeftTopClick.
                SpUtil.put(mFragmentActivity, "WhichFragmentFrom", "PersonalCenterFragment-clickVip");
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.setOnLoginCallback(new LoginFragment.OnLoginCallback(){

                    @Override
                    public void onLogin() {
                        toVipWeb();
                    }

                    @Override
                    public void loginResult(boolean islogin) {

                    }
                });
                ActivityBridge.getImpl().addFragment(loginFragment);
                CToast.show(R.string.vip_login_first);
            }
        }
    }

    /**
     * Opens VIP purchase after checking that the activity exists and the network is up.
     */
    private void toVipWeb(){
        if(mFragmentActivity == null){
            L.e(TAG,"toVipWeb mFragmentActivity null");
            return;
        }
        if(!NetUtils.isOpenNetWork(mFragmentActivity)){
            CToast.show(getContext().getString(R.string.stander_network_avoid));
            return;
        }

        // The newer purchase path needs a non-empty pay hardware ID; without one it logs and
        // stops. It passes a URL from H5Constant and that ID to the pay page.
        if(TrueMirrorPayManager.get().showTrueMirrorVip()){ //新内购（投屏vip）
            String payHardwareId = TrueMirrorPayManager.get().getPayHardwareId();
            if (payHardwareId == null || payHardwareId.length() <= 0) {
                L.e(TAG, "payHardwareId null");
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("url", H5Constant.getRandomScreenMirrorUrl());
            bundle.putString("mUid", payHardwareId);
            ActivityBridge.getImpl().addFragment(new H5PersonalPayFragment(), bundle);
        }else { //旧内购
            // The older path does nothing when no ConnectPro is registered with
            // CustomChargeManger.
            ConnectPro connectPro = CustomChargeManger.getInstance().getConnectPro();
            if (connectPro != null) {
                connectPro.onPurchase(getContext(), 2, 1,BasePro.getSaveUUid());
            }
        }

    }


    public void aboutClick() {
        AboutFragment aboutFragment = new AboutFragment();
        ActivityBridge.getImpl().addFragment(aboutFragment);
    }

    /**
     * Offline, only the helper's toast appears. Online, VERSION_UPDATE starts the dot animation
     * before the request is sent, so the row shows progress at once.
     */
    public void updateClick() {
        if (GeneralUtil.isNetworkConnectToast(mContext)) {
            mUPdateHandler.sendEmptyMessage(VERSION_UPDATE);
            checkUpdate();
        }
    }

    public void rlMessageCenterClick() { // 点击消息中心的动作
        // The helper is told to update visibility after the message-center page is added.
        ActivityBridge.getImpl().addFragment(new PersonalMessageCenterFragment());
        PersonalMessageCenterHelper.getInstance().updateVisiblity();
    }

    /**
     * 头像, 昵称等信息接口回调
     *
     * @param what 0:头像变化 1:昵称变化
     * @return 始终为false
     */
    @Override
    public boolean onRefresh(int what) {
    	// Without an activity there is no UI thread to post to, so the event is dropped.
    	if (mActivity == null) {
    		return false;
		}
        mActivity.runOnUiThread(()->{
            switch (what) {
                case 0:
                    setAvatar();
                    break;
                case 1:
                    setNickName();
                    break;
                // Codes 9, 10 and 14 refresh single fields; 14 updates both the sign icon and
                // points after a sign-in change.
                case 9:
                    setLevel();
                    break;
                case 10:
                    setIntegral();
                    break;
                case 14:
                    setIsSign();
                    setIntegral();
                    break;
                // Codes 11 and 12 rebuild the whole screen: header visibility, all header fields,
                // a new grid adapter and the points row, in that order, since onLayoutChange
                // depends on the visibility set just before it.
                case 11:
                case 12:
                    if(mActivity == null || !isAdded()){
                        break;
                    }
                    resetAvtorAndIntegral();
                    initWidget();
                    onSetAdapter();
                    onLayoutChange();
                    break;
                case 13: // 消息管理

                    // Code 13 clears the message helper even when the fragment is detached, and
                    // then rebuilds the screen like codes 11 and 12 only if still attached.
                    PersonalMessageCenterHelper.getInstance().onClear();
                    if(mActivity == null || !isAdded()){
                        break;
                    }
                    resetAvtorAndIntegral();
                    initWidget();
                    onSetAdapter();
                    onLayoutChange();
                    break;
                default:
                    break;
            }

        });
		return false;
    }

    /**
     * 检测升级
     */
    public final void checkUpdate() {
        // Uses the raw listener, so result arrives as Object and is cast to CheckUpdateResponse.
        // Every path ends with VERSION_NORMAL, which stops the dot animation and restores the
        // version label.
        HttpApiBase<Object, CheckUpdateResponse> update = new CheckUpdate();
        update.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener() {

            @Override
            public void onSuccess(@NonNull Object result, String message) {
                L.e(TAG, "onSuccess:" + result.toString());
                // A download already running makes a new check pointless; the user is told and the
                // label restored.
                if (isAdded() && UpdateApk.isDownloading()) {
                    // 已在下载中: 提示用户并恢复版本号显示
                    mActivity.runOnUiThread(()->{
                        CToast.show(R.string.about_loading);
                        mUPdateHandler.sendEmptyMessage(VERSION_NORMAL);
                    });
                    return;
                }

                if (null != mActivity) {
                    mUpdateApk = new UpdateApk(mActivity);
                    // The response check runs on the callback's thread, and only the toast and
                    // label reset move to the UI thread.
                    final boolean isupdate = mUpdateApk.checkUpdateContext((CheckUpdateResponse) result, true);

                    mActivity.runOnUiThread(()->{
                        if (isAdded()) {
                            // No update available gives the up-to-date toast. An update that
                            // started downloading gives the download-started toast; an update that
                            // did not start a download gives no toast.
                            if (!isupdate) {
                                CToast.show(R.string.about_already_update);
                            } else if (UpdateApk.isDownloading()) {
                                CToast.show(R.string.about_start_downlaod_newAPk);
                            }
                            mUPdateHandler.sendEmptyMessage(VERSION_NORMAL);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable, String result) {
                L.e(TAG, "onFailure:throwable:" + throwable + result);
                // On failure, the label is restored and a toast shown only if the fragment is
                // still attached.
                if (isAdded()) {
                    mActivity.runOnUiThread(()->{
                        mUPdateHandler.sendEmptyMessage(VERSION_NORMAL);
                        CToast.show(R.string.about_failure_check_update);
                    });
                }
            }
        });
        update.post();
    }

    /**
     * 显示点
     */
    public void showDot() {
        // Runs on its own thread so the 200 ms sleeps do not block the UI; up to 50 ticks give
        // about 10 seconds of animation.
        Thread dot_thread = new Thread(() -> {
            for (int i = 0; i < VERSION_UPDATE_MAX_TIMES; i++) {
                // bStop is set by the handler on VERSION_NORMAL, so the loop ends soon after the
                // check finishes.
                if (bStop) break;
                // With 3 dots the cycle has 4 steps: i = 0, 1, 2, 3 give what = 2, 3, 4, 5 (one,
                // two, three, no dots), then it repeats from i = 4.
                int what = (i % (VERSION_UPDATE_MAX_DOTNUM + 1)) + 2;
                mUPdateHandler.sendEmptyMessage(what);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
            }
            // After 50 ticks without a stop, the label is reset anyway, which also sets bStop.
            mUPdateHandler.sendEmptyMessage(VERSION_NORMAL);
        }, "showDot");
        dot_thread.start();
    }

    /**
     * Builds a fresh adapter on each call, so the grid re-reads its items after login or
     * configuration changes; the grid always uses four columns.
     */
    public void onSetAdapter() {
        adapter = new PersonalCenterGVAdapter(mFragmentActivity);
        mGvRight.setAdapter(adapter);
        mGvRight.setNumColumns(4);
    }

    @NonNull
    public String getToken() {
        // The application context is used, so the token can be read even while the fragment is
        // detached.
        return Accounts.getToken(MainApplication.getInstance());
    }


    /**
     * 加载未读消息数
     */
    public void loadMessageNotRead() {
        // This fragment is set as the listener before loading, so the count reaches
        // updateMessageNum and then setNotRead.
        PersonalMessageCenterHelper handler = PersonalMessageCenterHelper.getInstance();
        handler.setNumListener(this);
        handler.onLoadNotRead(); // load message
    }

    /**
     * 消息数目变化
     *
     * @param num : 消息数目
     */
    @Override
    public void updateMessageNum(int num) {
        setNotRead(num);
    }

    /**
     * 升级检测
     */
    public static class UpdateHandler extends WeakReferenceHandler<PersonalCenterFragment> {

        public UpdateHandler(PersonalCenterFragment instance) {
            super(instance);
        }

        @Override
        public void handleMessage(@Nullable Message msg) {
            PersonalCenterFragment superFragment = mWeakReferenceInstance.get();
            if (superFragment == null || msg == null || !superFragment.isAdded()) return;
            switch (msg.what) {
                case VERSION_UPDATE_ONE_DOT:
                    // Dot steps are skipped once bStop is set, so a late tick cannot overwrite the
                    // restored version label.
                    if (!superFragment.bStop) {
                        superFragment.tvSystemUpdateVersion.setText(R.string.about_check_update_statrt);
                        // Padding to three characters (".  ", ".. ", "...") keeps the label width
                        // steady while the dots change.
                        superFragment.tvSystemUpdateVersion.setText(superFragment.tvSystemUpdateVersion.getText() + ".  ");
                    }
                    break;
                case VERSION_UPDATE_TWO_DOT:
                    if (!superFragment.bStop) {
                        superFragment.tvSystemUpdateVersion.setText(R.string.about_check_update_statrt);
                        superFragment.tvSystemUpdateVersion.setText(superFragment.tvSystemUpdateVersion.getText() + ".. ");
                    }
                    break;
                case VERSION_UPDATE_THR_DOT:
                    if (!superFragment.bStop) {
                        superFragment.tvSystemUpdateVersion.setText(R.string.about_check_update_statrt);
                        superFragment.tvSystemUpdateVersion.setText(superFragment.tvSystemUpdateVersion.getText() + "...");
                    }
                    break;
                case VERSION_UPDATE_NO_DOT:
                    if (!superFragment.bStop) {
                        superFragment.tvSystemUpdateVersion.setText(R.string.about_check_update_statrt);
                    }
                    break;
                case VERSION_NORMAL:
                    // Setting bStop here both ends the dot thread and blocks any queued dot
                    // messages.
                    superFragment.bStop = true;
                    String appVersionCode = superFragment.getAppVersionCode(superFragment.mActivity.getPackageManager());
                    if (!TextUtils.isEmpty(appVersionCode)) {
                        superFragment.tvSystemUpdateVersion.setText(superFragment.getString(R.string.current_version_text) + appVersionCode);
                    }
                    break;
                // bStop is cleared before showDot starts, otherwise the new thread would exit on
                // its first check.
                case VERSION_UPDATE:
                    superFragment.tvSystemUpdateVersion.setText(R.string.about_check_update_statrt);
                    superFragment.bStop = false;
                    superFragment.showDot();
                    break;
                case UPDATE_LOCAL_NEW_APK:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens update.apk from the download directory with the package-archive MIME
                    // type, as a new task.
                    File file = new File(FileStorageManager.getDownloadDir(), "update.apk");
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    superFragment.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Replaces any earlier callback; passing null makes getShadeActionCallback return null.
     */
    public void setShadeAction(@Nullable PersonalShadeActionCallback shadeAction) {
        this.mShadeActionReference = new WeakReference<>(shadeAction);
    }

    @Nullable
    private PersonalShadeActionCallback getShadeActionCallback() {
        PersonalShadeActionCallback shadeAction = null;
        // Null both when nothing was set and when the referenced callback has been collected.
        if (mShadeActionReference != null) {
            shadeAction = mShadeActionReference.get();
        }
        return shadeAction;
    }

    @Override
    public void onThemeChanged(@NonNull Theme t) {
        // Every themed view must already be bound by assignViews.
        super.onThemeChanged(t);
        llRoot.setBackgroundColor(t.color(R.color.C_Main_BG));

        rlUseHelp.setBackground(t.drawable(getContext(), R.drawable.theme_bg_list_item));

        rlHeaderTop.setBackground(t.drawable(getContext(), R.drawable.theme_bg_list_item));

        rlSystemSettings.setBackground(t.drawable(getContext(), R.drawable.theme_bg_list_item));

        rlSystemUpdate.setBackground(t.drawable(getContext(), R.drawable.theme_bg_list_item));

        rlSystemFeedback.setBackground(t.drawable(getContext(), R.drawable.theme_bg_list_item));

        rlSystemContactUs.setBackground(t.drawable(getContext(), R.drawable.theme_bg_list_item));

        rlSystemAbout.setBackground(t.drawable(getContext(), R.drawable.theme_bg_list_item));

        vBack.setImageDrawable(t.drawable(getContext(), R.drawable.common_back_selector));

        tvTitle.setTextColor(t.color(R.color.C_Text_Main));
        tvUseHelpTitle.setTextColor(t.color(R.color.C_Text_Main));
        tvSystemSettings.setTextColor(t.color(R.color.C_Text_Main));
        tvSystemUpdate.setTextColor(t.color(R.color.C_Text_Main));
        tvSystemFeedback.setTextColor(t.color(R.color.C_Text_Main));
        tvSystemAbout.setTextColor(t.color(R.color.C_Text_Main));
        tvSystemContactUs.setTextColor(t.color(R.color.C_Text_Main));
        tvSystemUpdateVersion.setTextColor(t.color(R.color.C_Text_Scend));
        // Rebinding the grid lets its cells pick up the new theme; before onSetAdapter runs there
        // is no adapter to refresh.
        if(null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
