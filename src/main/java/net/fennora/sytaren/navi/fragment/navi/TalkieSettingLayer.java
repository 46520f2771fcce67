/*
 * A settings panel for a voice-chat room shown over the map. It holds a title with the room name,
 * members and id, a row of action buttons, and up to three private-room entries. initViews
 * inflates the layout, decides once which actions are visible from the current room and the
 * navigation state, and wires every button to a listener field. Each listener forwards to the
 * single OnActionListener set by setActionListener, and clicks are dropped while none is set. The
 * host pushes state in through the onUpdate setters, setAllRooms and onThemeChanged. The only
 * state the layer itself keeps is the mute flag, which it passes back on a mute click.
 */
package net.fennora.sytaren.navi.fragment.navi;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.view.AverageLayout;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.im.bean.IRoom;
import net.fennora.sytaren.im.bean.IRoomSnapshot;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.driver.view.common.MapImSettingRoomItemView;
import net.fennora.sytaren.navi.driver.view.common.MapLayerActionItemView;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;

public class TalkieSettingLayer extends LinearLayout implements OnThemeChangedListener {

    /**
     * Receives every button click. onMuteActionClick gets the state last given to onUpdateGMute,
     * not a toggled value, so the receiver decides the new state.
     */
    public interface OnActionListener {
        void onSeeAllActionClick();

        void onMuteActionClick(boolean muted);

        void onDestinationActionClick();

        void onShareActionClick();

        void onRoomSettingActionClick();

        void onOfflineActionClick();

        void onAddActionClick();

        void onMoreActionClick();

        void onRoomItemClick(IRoomSnapshot room);

        void onAddMemberActionClick();
    }

    public RelativeLayout titleLayout;
    public TextView roomNameView;
    public TextView roomMemberView;
    public TextView roomIdView;

    public AverageLayout actionParent;
    public MapLayerActionItemView seeAllAction;
    public MapLayerActionItemView destinationAction;
    public MapLayerActionItemView shareAction;
    public MapLayerActionItemView muteAction;
    public MapLayerActionItemView settingAction;
    public MapLayerActionItemView offlineAction;
    public MapLayerActionItemView addMemberAction;

    public View dividerView;

    public TextView myRoomListView;
    public TextView addActionView;
    public TextView moreActionView;

    public View divider2View;

    /**
     * Exactly three slots, bound in initViews. setAllRooms and onThemeChanged iterate over all
     * three.
     */
    public MapImSettingRoomItemView[] roomItemViews;

    /**
     * Written only by onUpdateGMute, and false until that is first called.
     */
    public boolean muted;

    public TalkieSettingLayer(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Both constructors run initViews, so every view field is bound before any other method is
     * called.
     */
    public TalkieSettingLayer(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        inflate(context, R.layout.setting_layer_talkie, this);
        titleLayout = findViewById(R.id.ll_title);
        roomNameView = findViewById(R.id.tv_room_name);
        roomMemberView = findViewById(R.id.tv_room_member);
        roomIdView = findViewById(R.id.tv_room_id);

        actionParent = findViewById(R.id.action_parent);
        seeAllAction = findViewById(R.id.ll_action_see_all);
        destinationAction = findViewById(R.id.ll_action_destination);
        settingAction = findViewById(R.id.ll_action_setting);
        shareAction = findViewById(R.id.ll_action_share);
        muteAction = findViewById(R.id.ll_action_mute);
        offlineAction = findViewById(R.id.ll_action_offline);
        addMemberAction = findViewById(R.id.ll_action_addMember);

        dividerView = findViewById(R.id.view_divider);
        myRoomListView = findViewById(R.id.tv_my_room_list);
        addActionView = findViewById(R.id.tv_action_add);
        moreActionView = findViewById(R.id.tv_action_more);
        divider2View = findViewById(R.id.view_divide2);

        roomItemViews = new MapImSettingRoomItemView[3];
        roomItemViews[0] = findViewById(R.id.room_item_1);
        roomItemViews[1] = findViewById(R.id.room_item_2);
        roomItemViews[2] = findViewById(R.id.room_item_3);

        // A private current room shows the add-member and room-setting actions, and any other
        // case, including no room, hides both. The destination action is set to hidden in both
        // branches.
        IRoom currentRoom = ImDispatcher.get().getCurrentRoom();
        if (currentRoom != null && currentRoom.isPrivateRoom()) {
            destinationAction.setVisibility(GONE);
            addMemberAction.setVisibility(VISIBLE);
            settingAction.setVisibility(VISIBLE);
        } else {
            destinationAction.setVisibility(GONE);
            addMemberAction.setVisibility(GONE);
            settingAction.setVisibility(GONE);
        }

        // The more entry is hidden while navigation is running, judged once at construction.
        if (NaviDataManager.isOnNavigation()) {
            moreActionView.setVisibility(GONE);
        } else {
            moreActionView.setVisibility(VISIBLE);
        }

        // Field initializers run before the constructor body, so the listener fields below are
        // already non-null when they are assigned here.
        seeAllAction.setOnClickListener(seeAllClickListener);
        muteAction.setOnClickListener(muteClickListener);
        destinationAction.setOnClickListener(destinationClickListener);
        shareAction.setOnClickListener(shareClickListener);
        settingAction.setOnClickListener(roomSettingClickListener);
        offlineAction.setOnClickListener(offlineClickListener);
        addActionView.setOnClickListener(addClickListener);
        moreActionView.setOnClickListener(moreClickListener);
        addMemberAction.setOnClickListener(addMemberClickListener);
    }

    /**
     * Every click listener below follows the same pattern: it checks actionListener for null, then
     * forwards to the matching callback.
     */
    @NonNull
    public OnSingleClickListener offlineClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (actionListener != null) {
                actionListener.onOfflineActionClick();
            }
        }
    };

    @NonNull
    public OnSingleClickListener seeAllClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (actionListener != null) {
                actionListener.onSeeAllActionClick();
            }
        }
    };

    /**
     * Passes the stored flag as it is, without toggling it.
     */
    @Nullable
    public OnSingleClickListener muteClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (actionListener != null) {
                actionListener.onMuteActionClick(muted);
            }
        }
    };

    @NonNull
    public OnSingleClickListener destinationClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (actionListener != null) {
                actionListener.onDestinationActionClick();
            }
        }
    };

    @NonNull
    public OnSingleClickListener shareClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (actionListener != null) {
                actionListener.onShareActionClick();
            }
        }
    };

    @NonNull
    public OnSingleClickListener roomSettingClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (actionListener != null) {
                actionListener.onRoomSettingActionClick();
            }
        }
    };


    @NonNull
    public OnSingleClickListener addClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (actionListener != null) {
                actionListener.onAddActionClick();
            }
        }
    };

    @Nullable
    public OnSingleClickListener addMemberClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (actionListener != null) {
                actionListener.onAddMemberActionClick();
            }
        }
    };

    @Nullable
    public OnSingleClickListener moreClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (actionListener != null) {
                actionListener.onMoreActionClick();
            }
        }
    };

    /**
     * Installed on each room slot that setAllRooms fills, and forwards the clicked room to the
     * action listener.
     */
    @NonNull
    public MapImSettingRoomItemView.OnActionListener roomItemActionListener = new MapImSettingRoomItemView.OnActionListener() {
        @Override
        public void onRoomItemClick(IRoomSnapshot room) {
            if (actionListener != null) {
                actionListener.onRoomItemClick(room);
            }
        }
    };

    /**
     * Holds a single listener; setting a new one replaces the old, and null silences all clicks.
     */
    public OnActionListener actionListener;

    public void setActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The main text color goes to the title and action labels, the secondary color to the room
     * items, and the line color to both dividers. Each room item also gets the themed room
     * background.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {

        int themeMainTextColor = theme.color(R.color.C_SysmodeText_Main);
        int themeScendTextColor = theme.color(R.color.C_SysmodeText_Scend);

        roomNameView.setTextColor(themeMainTextColor);
        roomIdView.setTextColor(themeMainTextColor);
        roomMemberView.setTextColor(themeMainTextColor);

        seeAllAction.onUpdateTextColor(themeMainTextColor);
        muteAction.onUpdateTextColor(themeMainTextColor);
        destinationAction.onUpdateTextColor(themeMainTextColor);
        shareAction.onUpdateTextColor(themeMainTextColor);
        offlineAction.onUpdateTextColor(themeMainTextColor);
        addMemberAction.onUpdateTextColor(themeMainTextColor);
        settingAction.onUpdateTextColor(themeMainTextColor);
        dividerView.setBackgroundColor(theme.color(R.color.C_Sysmode_Line));

        myRoomListView.setTextColor(themeMainTextColor);
        moreActionView.setTextColor(themeMainTextColor);
        addActionView.setTextColor(themeMainTextColor);
        divider2View.setBackgroundColor(theme.color(R.color.C_Sysmode_Line));

        for (MapImSettingRoomItemView itemView : roomItemViews) {
            itemView.setTextColor(themeScendTextColor);
            itemView.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_map_talkie_setting_room));
        }
    }

    /**
     * Updates the mute icon and stores the flag that the next mute click reports.
     */
    public void onUpdateGMute(boolean mute) {
        this.muted = mute;

        int drawableId = mute ? R.drawable.general_icon_im_setting_mute_on : R.drawable.general_icon_im_setting_mute_off;
        muteAction.onUpdateDrawable(drawableId);
    }

    /**
     * Null or empty ids are ignored and the previous text stays; "123" is shown as "(123)".
     */
    public void onUpdateRoomId(String id) {
        if (!TextUtils.isEmpty(id)) {
            roomIdView.setText("(" + id + ")");
        }
    }

    /**
     * Null is ignored, but an empty string is accepted and blanks the member text.
     */
    public void onUpdateRoomMember(@Nullable String roomMember) {
        if (roomMember != null) {
            roomMemberView.setText(roomMember);
        }
    }

    /**
     * Null or empty names are ignored and the previous name stays.
     */
    public void onUpdateRoomName(String name) {
        if (!TextUtils.isEmpty(name)) {
            roomNameView.setText(name);
        }
    }

    /**
     * Clears all three slots first, so a null or empty list leaves them all empty. It then fills
     * the slots in list order with non-null private-type rooms. For example, [public, A, B, C, D]
     * with A to D private fills A, B and C and skips D.
     */
    public void setAllRooms(@Nullable List<IRoomSnapshot> list) {

        int i = 0;

        for (MapImSettingRoomItemView mapImSettingRoomItemView : roomItemViews) {
            mapImSettingRoomItemView.clear();
        }

        if (list == null || list.isEmpty()) return;

        for (int j = 0; j < list.size(); j++) {
            IRoomSnapshot r = list.get(j);
            if (r != null && r.isPrivateType()) {
                // i counts the filled slots; the loop still walks the whole list but ignores rooms
                // beyond the third.
                if (i < 3) {
                    roomItemViews[i].setRoom(r);
                    roomItemViews[i].setActionListener(roomItemActionListener);
                    i++;
                }
            }
        }
    }

    /**
     * The title, action row and first divider are hidden and shown together. The room list and its
     * add and more controls are not affected.
     */
    public void hideRoomSetting() {
        titleLayout.setVisibility(GONE);
        actionParent.setVisibility(GONE);
        dividerView.setVisibility(GONE);
    }

    public void showRoomSetting() {
        titleLayout.setVisibility(VISIBLE);
        actionParent.setVisibility(VISIBLE);
        dividerView.setVisibility(VISIBLE);
    }

    /**
     * Share is disabled while easy-connect is on and enabled again when it is off.
     */
    public void onEasyConnect(boolean enable) {
        if (shareAction != null)
            shareAction.setEnabled(!enable);
    }
}
