package net.fennora.sytaren.group;

import androidx.annotation.Nullable;

import com.mideto.group.GroupManager;
import com.mideto.group.bean.ErrorResponse;
import com.mideto.group.bean.WsConnParams;
import com.mideto.group.bean.http.GroupCreateRequest;
import com.mideto.group.bean.http.GroupCreateResponse;
import com.mideto.group.bean.http.GroupGetOnlineResponse;
import com.mideto.group.bean.http.GroupJoinResponse;
import com.mideto.group.bean.socket.GroupConnectResponse;
import com.mideto.group.bean.socket.OnlineMembersResponse;
import com.mideto.group.callback.ResponseCallback;

import java.util.ArrayList;

/**
 * 应用与车队SDK之间的桥：界面只经由这里调用 GroupManager
 */
public class GroupManagerBridge {

    private static volatile GroupManagerBridge sInstance;

    public static GroupManagerBridge getInstance() {
        if (sInstance == null) {
            synchronized (GroupManagerBridge.class) {
                if (sInstance == null) {
                    sInstance = new GroupManagerBridge();
                }
            }
        }
        return sInstance;
    }

    public void groupCreate(GroupCreateRequest request, ResponseCallback<GroupCreateResponse> callback) {
        GroupManager.INSTANCE.groupCreate(request, callback);
    }

    public void groupJoin(long roomId, String password, ResponseCallback<GroupJoinResponse> callback) {
        GroupManager.INSTANCE.groupJoin(roomId, password, callback);
    }

    public void groupConnect(long roomId, WsConnParams wsConnParams, ResponseCallback<GroupConnectResponse> callback) {
        GroupManager.INSTANCE.groupConnect(roomId, wsConnParams, callback);
    }

    public void groupDisconnect() {
        GroupManager.INSTANCE.groupDisconnect();
    }

    public boolean isGroupConnected() {
        return GroupManager.INSTANCE.isGroupConnected();
    }

    /**
     * The socket's online list, handed on as the talkie's online response.
     */
    public void getOnlineMembers(long roomId, ResponseCallback<GroupGetOnlineResponse> callback) {
        GroupManager.INSTANCE.getOnlineMembers(roomId, new ResponseCallback<OnlineMembersResponse>() {
            @Override
            public void onResponse(@Nullable OnlineMembersResponse data) {
                callback.onResponse(new GroupGetOnlineResponse(data == null || data.getOnlineList() == null
                        ? new ArrayList<>() : data.getOnlineList()));
            }

            @Override
            public void onFailure(ErrorResponse error) {
                callback.onFailure(error);
            }
        });
    }
}
