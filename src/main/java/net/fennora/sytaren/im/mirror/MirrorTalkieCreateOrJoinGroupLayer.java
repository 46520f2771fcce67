/*
 * Shows a screen where the user either types a room number to join a group ride or creates a new
 * room, then connects the group socket and fetches the online member list. Both buttons share one
 * click listener, which hands off to joinGroup or createGroup. Each of these checks the network
 * and the group initialisation, shows the mirror loading indicator and calls GroupManagerBridge.
 * It then stores the room id and name in GroupInfoController, connects the socket if needed and
 * finishes in loadOnlineMembers. The loading indicator is shared state: while it is showing,
 * further button taps are ignored, and each callback path that ends a request dismisses it.
 * onCreate must run first because the lifecycle and theme methods use the view fields it assigns.
 */
package net.fennora.sytaren.im.mirror;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mideto.group.bean.ErrorResponse;
import com.mideto.group.bean.http.GroupCreateRequest;
import com.mideto.group.bean.http.GroupCreateResponse;
import com.mideto.group.bean.http.GroupGetOnlineResponse;
import com.mideto.group.bean.http.GroupJoinResponse;
import com.mideto.group.bean.socket.GroupConnectResponse;
import com.mideto.group.callback.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.Objects;

import net.fennora.sytaren.baidumap.GroupInfoController;
import net.fennora.sytaren.baidumap.layer.GroupMapLayer;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.base.mirror.OnTitleBackClickListener;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.group.GroupAppLication;
import net.fennora.sytaren.group.GroupManagerBridge;
import net.fennora.sytaren.im.fragment.TalkieShadeActionCallback;
import net.fennora.sytaren.im.model.CreateOrJoinModel;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.GeneralUtil;
import net.fennora.sytaren.utils.KeyboardStatus;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

/**
 * description: 创建/加入群聊
 */
public class MirrorTalkieCreateOrJoinGroupLayer extends BaseLayer {


    /**
     * One listener serves both buttons; onSingleClick tells them apart by comparing the clicked
     * view against the joinButton and createButton references.
     */
    @Nullable
    public OnSingleClickListener clickListener = new OnSingleClickListener(1000) {
        @Override
        public void onSingleClick(View v) {
            if (v == joinButton) {
                // The text is trimmed before the empty check, so an input of only spaces shows
                // join_room_fail and sends no request.
                String roomIdText = roomNumberInput.getText().toString().trim();
                if (TextUtils.isEmpty(roomIdText)) {
                    MToast.show(getContext(), R.string.join_room_fail);
                    return;
                }

                // A visible loading indicator means a request from this screen is still in flight,
                // so a repeated tap is dropped rather than starting a second join.
                if (MirrorLoadingUtils.isShowing()) {
                    return;
                }

                MirrorTalkieCreateOrJoinGroupLayer.this.joinGroup(roomIdText);
            } else if (v == createButton) {
                // Same guard as the join branch: createGroup is not re-entered while its loading
                // indicator is still up.
                if (MirrorLoadingUtils.isShowing()) {
                    return;
                }
                MirrorTalkieCreateOrJoinGroupLayer.this.createGroup();
            }
        }
    };


    /**
     * These view fields stay null until onCreate runs; onResume, onPause, onDestroy and
     * onThemeChanged dereference them and so depend on that order.
     */
    public LayerStandardTitleView titleView;
    public EditText roomNumberInput;
    public Button joinButton;
    public Button createButton;
    public TextView tipsView;

    @Override
    public String TAG() {
        return "MirrorTalkieCreateOrJoinLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_talkie_create_or_join_group;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);

        LinearLayout ll_root = view.findViewById(R.id.ll_root);

        titleView = view.findViewById(R.id.title_view);
        titleView.setTitle(R.string.group_ride);
        // Back first hides the keyboard, then routes the back press. With an Activity context it
        // goes through the phone LayerManagerImpl, which may be null and then nothing happens; any
        // other context calls LayerManager.pressMirrorBack directly.
        titleView.setOnTitleBackClickListener(new OnTitleBackClickListener() {
            @Override
            public void onBackClick() {
                hideInputKeyboard();
                Context context = getContext();
                if (context instanceof Activity) {
                    LayerManagerImpl service = LayerManager.get().getPhoneImpl();
                    if (service != null) {
                        service.pressMirrorBack();
                    }
                } else {
                    LayerManager.get().pressMirrorBack();
                }
            }
        });

        roomNumberInput = view.findViewById(R.id.et_room_number);
        joinButton = view.findViewById(R.id.btn_join);
        createButton = view.findViewById(R.id.btn_create);
        tipsView = view.findViewById(R.id.tv_tips);

        roomNumberInput.requestFocus();

        joinButton.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);
        CreateOrJoinModel model = new CreateOrJoinModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideInputKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideInputKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        roomNumberInput.requestFocus();
        // Focus is requested immediately, but showing the keyboard is posted to run 200 ms later
        // rather than in the same pass.
        roomNumberInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardStatus.showKeyboard(roomNumberInput);
            }
        }, 200);

        // Prefills the room number saved in GroupInfoController unless it is empty or exactly "0".
        // The cursor is placed after the last character, for example at index 5 for "12345".
        if (!GroupInfoController.get().getJoinRoomInputNum().isEmpty()
                && !Objects.equals(GroupInfoController.get().getJoinRoomInputNum(), "0")) {
            roomNumberInput.setText(GroupInfoController.get().getJoinRoomInputNum());
            roomNumberInput.setSelection(GroupInfoController.get().getJoinRoomInputNum().length());
        }
    }

    @Override
    public boolean onBackPressed() {
        hideInputKeyboard();
        return super.onBackPressed();
    }

    /**
     * Called on back, pause and destroy, and before each network request, so the keyboard is never
     * left over the loading indicator.
     */
    private void hideInputKeyboard() {
        KeyboardStatus.hideKeyboard(roomNumberInput);
    }

    /**
     * Creates a room, then connects its socket, then loads its online members. Each step starts
     * only from the success callback of the previous one.
     */
    private void createGroup() {
        if (!NetUtils.isOpenNetWork(getContext())) {
            MToast.show(getContext(), R.string.stander_network_avoid);
            return;
        }

        // When the group module is not initialised this only logs and returns; the user sees no
        // toast, and the loading indicator has not been shown yet.
        if (!EcManager.getEcGroups().isInitGroup()) {
            L.e(TAG(), "GROUP is not init");
            return;
        }

        // The indicator is shown before the request because the click listener uses it as the busy
        // flag.
        MirrorLoadingUtils.show(getContext());

        hideInputKeyboard();

        GroupManagerBridge.getInstance().groupCreate(new GroupCreateRequest(), new ResponseCallback<GroupCreateResponse>() {
            @Override
            public void onFailure(@NonNull ErrorResponse error) {
                // 创建房间失败
                MirrorLoadingUtils.dismiss();
                L.d(TAG(), "groupCreate onFailure:" + error);
                // Error code 1014 clears the stored LOGIN_USER entry and passes the code and
                // message to the group callback's needLoginResponseCallBack when one is
                // registered. Every other code just shows create_room_fail.
                if(error.getCode() == 1014) {
                    SpUtil.put(MainApplication.getInstance(), "LOGIN_USER", "");
                    if(EcManager.getManager().getEcGroupCallback() != null) {
                        EcManager.getManager().getEcGroupCallback().needLoginResponseCallBack(error.getCode(), error.getMessage());
                    }
                } else {
                    MToast.show(getContext(), R.string.create_room_fail);
                }
            }

            @Override
            public void onResponse(@Nullable GroupCreateResponse createResponse) {
                L.d(TAG(), "groupCreateResponse:");
                // A null success body only dismisses the loading indicator; no toast is shown and
                // no room state is stored.
                if (createResponse == null) {
                    L.e(TAG(), "groupCreateResponse null");
                    MirrorLoadingUtils.dismiss();
                    return;
                }
                // The room id and name are saved before the socket connect, so they remain set in
                // GroupInfoController even if the connect later fails.
                GroupInfoController.get().setRoomId(createResponse.getRoom().getRoomId());
                GroupInfoController.get().setRoomName(createResponse.getRoom().getName());

                // 创建组成功，去socket连接
                GroupManagerBridge.getInstance().groupConnect(createResponse.getRoom().getRoomId(), createResponse.getWsConnParams(), new ResponseCallback<GroupConnectResponse>() {
                    @Override
                    public void onFailure(@NonNull ErrorResponse error) {
                        // socket连接失败
                        L.d(TAG(), "groupConnect onFailure:" + error);
                        // A failed socket connect calls GroupMapLayer.popClick and shows the
                        // library's message for the error code, whereas success calls topClick.
                        GroupMapLayer.popClick();
                        MirrorLoadingUtils.dismiss();
                        MToast.show(getContext(), com.mideto.group.callback.Error.getMessage(MainApplication.getInstance(), error.getCode()));
                    }

                    @Override
                    public void onResponse(@Nullable GroupConnectResponse response) {
                        // socket连接成功
                        L.d(TAG(), "onResponse:" + response);

                        // On success the loop is started and the member list is requested. The
                        // create_room_ok toast is shown right away, without waiting for the member
                        // list result.
                        GroupMapLayer.topClick();
                        MirrorLoadingUtils.dismiss();
                        GroupAppLication.startLoop();
                        loadOnlineMembers(createResponse.getRoom().getRoomId());

                        MToast.show(getContext(), R.string.create_room_ok);

                    }
                });
            }

        });
    }

    /**
     * Joins an existing room. The trimmed input is parsed with Long.parseLong, so it must be a
     * decimal number within long range. The second argument to groupJoin is an empty string.
     */
    private void joinGroup(String roomId) {
        if (!NetUtils.isOpenNetWork(getContext())) {
            MToast.show(getContext(), R.string.stander_network_avoid);
            return;
        }

        if (!EcManager.getEcGroups().isInitGroup()) {
            L.e(TAG(), "GROUP is not init");
            return;
        }

        MirrorLoadingUtils.show(getContext());
        hideInputKeyboard();

        GroupManagerBridge.getInstance().groupJoin(Long.parseLong(roomId), "", new ResponseCallback<GroupJoinResponse>() {
            @Override
            public void onFailure(@NonNull ErrorResponse error) {
                // 加入房间失败
                MirrorLoadingUtils.dismiss();
                L.d(TAG(), "groupJoin onFailure:" + error);
                // Codes 1014 and 1015 fall through to the same handling: they clear LOGIN_USER and
                // notify needLoginResponseCallBack. Any other code shows join_room_fail.
                switch (error.getCode()) {
                    case 1014:
                    case 1015:
                        SpUtil.put(MainApplication.getInstance(), "LOGIN_USER", "");
                        if(EcManager.getManager().getEcGroupCallback() != null) {
                            EcManager.getManager().getEcGroupCallback().needLoginResponseCallBack(error.getCode(), error.getMessage());
                        }
                        break;
                    default:
                        MToast.show(getContext(), R.string.join_room_fail);
                        break;
                }
            }

            @Override
            public void onResponse(@Nullable GroupJoinResponse response) {
                L.d(TAG(), "GroupJoinResponse()");
                // As in createGroup, a null body ends the flow silently after dismissing the
                // indicator.
                if (response == null) {
                    L.e(TAG(), "groupJoinResponse null");
                    MirrorLoadingUtils.dismiss();
                    return;
                }

                GroupInfoController.get().setRoomId(response.getRoom().getRoomId());
                GroupInfoController.get().setRoomName(response.getRoom().getName());
                // 加入组成功

                GroupAppLication.startLoop();
                // GroupAppLication.startLoop has already run at this point, in both branches. If
                // the socket is already connected, the connect step is skipped and the flow goes
                // straight to the member list; otherwise it connects first using the join
                // response's wsConnParams.
                if (GroupManagerBridge.getInstance().isGroupConnected()) {
                    // 去拉取对讲在线列表

                    MirrorLoadingUtils.dismiss();
                    GroupMapLayer.topClick();
                    loadOnlineMembers(response.getRoom().getRoomId());
                } else {
                    // 连接socket
                    GroupManagerBridge.getInstance().groupConnect(response.getRoom().getRoomId(), response.getWsConnParams(), new ResponseCallback<GroupConnectResponse>() {
                        @Override
                        public void onFailure(@NonNull ErrorResponse error) {
                            // socket连接失败
                            L.d(TAG(), "groupConnect onFailure:" + error);
                            // The indicator is dismissed before popClick and the error toast, so a
                            // new tap is accepted once the failure is visible.
                            MirrorLoadingUtils.dismiss();
                            GroupMapLayer.popClick();
                            MToast.show(getContext(), com.mideto.group.callback.Error.getMessage(MainApplication.getInstance(), error.getCode()));
                        }

                        @Override
                        public void onResponse(@Nullable GroupConnectResponse connectResponse) {
                            // socket连接成功
                            // 去拉取对讲在线列表

                            MirrorLoadingUtils.dismiss();
                            GroupMapLayer.topClick();
                            // The room id comes from the outer join response, because the connect
                            // response is not read.
                            loadOnlineMembers(response.getRoom().getRoomId());

                        }
                    });
                }
            }
        });

    }

    /**
     * Network state is checked again because this runs asynchronously after join or connect, and
     * the network may have dropped in between. Without a network, the indicator is dismissed and a
     * toast is shown instead of a request.
     */
    private void loadOnlineMembers(long roomId) {
        if (!NetUtils.isOpenNetWork(getContext())) {
            MirrorLoadingUtils.dismiss();
            MToast.show(getContext(), R.string.stander_network_avoid);
            return;
        }

        GroupManagerBridge.getInstance().getOnlineMembers(roomId, new ResponseCallback<GroupGetOnlineResponse>() {
            @Override
            public void onFailure(@NonNull ErrorResponse error) {
                // 拉取成员列表失败
                L.d(TAG(), "groupOnlineMembers onFailure:" + error);
                MirrorLoadingUtils.dismiss();
                // A failed member fetch leaves the room joined and the socket connected; the only
                // effect here is the group_people_error_retry toast.
                MToast.show(getContext(), R.string.group_people_error_retry);
            }

            @Override
            public void onResponse(@Nullable GroupGetOnlineResponse response) {
                // 拉取成员列表成功
                L.d(TAG(), "getOnlineMembers onResponse:");

                MirrorLoadingUtils.dismiss();
                GroupMapLayer.topClick();
            }
        });

    }

    @Override
    public void onResumeAttach() {
        super.onResumeAttach();
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        roomNumberInput.setTextColor(theme.color(R.color.c_t1));
        roomNumberInput.setHintTextColor(theme.color(R.color.C_Text_Fade));
        roomNumberInput.setBackground(theme.drawable(getContext(), R.drawable.login_input_bg_group));
        GeneralUtil.setEditTextCursorDrawable(roomNumberInput, theme.drawable(getContext(), R.drawable.theme_edittext_cursor));
        tipsView.setTextColor(theme.color(R.color.c_t2));
        joinButton.setTextColor(theme.color(R.color.C_Button_Text));
        joinButton.setBackground(getContext().getDrawable(R.drawable.theme_bg_radius_button_moto));
        createButton.setTextColor(theme.color(R.color.C_Button_Text));
        createButton.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_radius_3_button_talk_group));

    }

    public void setShadeAction(@Nullable TalkieShadeActionCallback callback) {
        new WeakReference<>(callback);
    }
}
