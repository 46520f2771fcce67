/*
 * Slide-in panel for the IM room on the map. It holds a title with the room name, id and member
 * count, a row of room actions, up to three private-room slots, and add and more entries. Taps go
 * to a single OnActionListener, and most actions call dismiss first. displayed tracks whether the
 * panel is shown and flips only when a show or hide animation ends. The constructor registers the
 * panel for map theme changes, and onDestroy unregisters it. Callers push state in through the
 * onUpdate methods, onJoinRoom and onNoJoinRoom, onSetAllRooms, onOrientationChanged and
 * onEasyConnect.
 */
package net.fennora.sytaren.navi.driver.view.common;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.common.view.AverageLayout;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.im.bean.IRoomSnapshot;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.utils.AnimatorUtil;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

public class MapImSettingView extends RelativeLayout implements OnThemeChangedListener {

    private View spaceView;
    private LinearLayout settingLayout;
    private RelativeLayout titleLayout;
    private TextView roomNameText;
    private TextView roomMemberText;
    private TextView roomIdText;
    private View titleDivider;
    private AverageLayout actionParent;
    private MapLayerActionItemView seeAllItem;
    private MapLayerActionItemView destinationItem;
    private MapLayerActionItemView settingItem;
    private MapLayerActionItemView shareItem;
    private MapLayerActionItemView muteItem;
    private MapLayerActionItemView offlineItem;
    private MapLayerActionItemView addMemberItem;
    private View middleDivider;
    private TextView myRoomListText;
    private TextView addText;
    private TextView moreText;
    private View bottomDivider;
    /**
     * Always three slots, bound to room_item_1 through room_item_3. onSetAllRooms fills them in
     * order.
     */
    private MapImSettingRoomItemView[] roomItems;

    private OnActionListener actionListener;

    /**
     * Starts true so that the dismiss call in the constructor passes its guard and hides the
     * panel.
     */
    private boolean displayed = true;
    /**
     * Holds the last state set by onUpdateGMute. It is passed unchanged to onMuteActionClick, so
     * the listener receives the current state and decides the new one.
     */
    private boolean muted;

    @NonNull
    private OnSingleClickListener offlineClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            dismiss();
            if (actionListener != null) {
                actionListener.onOfflineActionClick();
            }
        }
    };
    @NonNull
    private OnSingleClickListener seeAllClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            dismiss();
            if (actionListener != null) {
                actionListener.onSeeAllActionClick();
            }
        }
    };

    /**
     * Unlike most actions, mute does not dismiss, so the panel stays open after the tap.
     */
    @Nullable
    private OnSingleClickListener muteClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (actionListener != null) {
                actionListener.onMuteActionClick(muted);
            }
        }
    };

    /**
     * The destination action also leaves the panel open.
     */
    @NonNull
    private OnSingleClickListener destinationClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (actionListener != null) {
                actionListener.onDestinationActionClick();
            }
        }
    };

    @NonNull
    private OnSingleClickListener shareClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            dismiss();
            if (actionListener != null) {
                actionListener.onShareActionClick();
            }
        }
    };

    @NonNull
    private OnSingleClickListener settingClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            dismiss();
            if (actionListener != null) {
                actionListener.onRoomSettingActionClick();
            }
        }
    };

    @NonNull
    private OnSingleClickListener addClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            dismiss();
            if (actionListener != null) {
                actionListener.onAddActionClick();
            }
        }
    };

    @Nullable
    private OnSingleClickListener moreClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            dismiss();
            if (actionListener != null) {
                actionListener.onMoreActionClick();
            }
        }
    };

    @Nullable
    private OnSingleClickListener addMemberClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            dismiss();
            if (actionListener != null) {
                actionListener.onAddMemberActionClick();
            }
        }
    };

    @NonNull
    private MapImSettingRoomItemView.OnActionListener roomItemClickListener = new MapImSettingRoomItemView.OnActionListener() {
        @Override
        public void onRoomItemClick(IRoomSnapshot room) {
            dismiss();
            if (actionListener != null) {
                actionListener.onRoomItemClick(room);
            }
        }
    };

    public MapImSettingView(@NonNull Context context) {
        this(context, null);
    }

    public MapImSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Always inflates the portrait layout. onOrientationChanged later rewrites the layout
        // params for landscape.
        inflate(context, R.layout.general_map_im_setting_layer_port, this);
        initViews();
        bindClickListeners();
        // ThemeManager holds this view as a listener until onDestroy removes it.
        ThemeManager.get().addMapThemeChangeListener(this);
        dismiss();
    }

    private void bindClickListeners() {
        // A tap outside the panel closes it. dismiss turns off this area's clickability after the
        // animation, so the area only catches taps while the panel is shown.
        spaceView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dismiss();
            }
        });
        seeAllItem.setOnClickListener(seeAllClickListener);
        muteItem.setOnClickListener(muteClickListener);
        destinationItem.setOnClickListener(destinationClickListener);
        shareItem.setOnClickListener(shareClickListener);
        settingItem.setOnClickListener(settingClickListener);
        offlineItem.setOnClickListener(offlineClickListener);
        addText.setOnClickListener(addClickListener);
        moreText.setOnClickListener(moreClickListener);
        addMemberItem.setOnClickListener(addMemberClickListener);
    }

    private void initViews() {
        spaceView = findViewById(R.id.rl_space);
        settingLayout = findViewById(R.id.ll_setting);
        titleLayout = findViewById(R.id.ll_title);
        roomNameText = findViewById(R.id.tv_room_name);
        roomMemberText = findViewById(R.id.tv_room_member);
        roomIdText = findViewById(R.id.tv_room_id);
        titleDivider = findViewById(R.id.v_title_divider);
        actionParent = findViewById(R.id.action_parent);
        seeAllItem = findViewById(R.id.ll_action_see_all);
        destinationItem = findViewById(R.id.ll_action_destination);
        settingItem = findViewById(R.id.ll_action_setting);
        shareItem = findViewById(R.id.ll_action_share);
        muteItem = findViewById(R.id.ll_action_mute);
        offlineItem = findViewById(R.id.ll_action_offline);
        addMemberItem = findViewById(R.id.ll_action_addMember);
        middleDivider = findViewById(R.id.view_divider);
        myRoomListText = findViewById(R.id.tv_my_room_list);
        addText = findViewById(R.id.tv_action_add);
        moreText = findViewById(R.id.tv_action_more);
        bottomDivider = findViewById(R.id.v_bottom_divider);
        roomItems =
                new MapImSettingRoomItemView[]{findViewById(R.id.room_item_1), findViewById(R.id.room_item_2), findViewById(R.id.room_item_3)};
        // Navigation state is read only once here, so the more entry does not change if navigation
        // starts or stops later.
        if (NaviDataManager.isOnNavigation()) {
            moreText.setVisibility(GONE);
        } else {
            moreText.setVisibility(VISIBLE);
        }
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void dismiss() {
        if (displayed) {
            // displayed, the space shadow and clickability, and settingLayout's visibility change
            // only in the completion callback. Until the animation ends, isDisplay still reports
            // true.
            float statusHeight = getResources().getDimension(R.dimen.general_map_im_setting_main_port_height);
            AnimatorUtil.getTranslationAnimator(0.0f, 0.0f, 0.0f, statusHeight,
                    0, this, () -> {
                        displayed = false;
                        spaceView.setBackgroundResource(R.drawable.transparent);
                        spaceView.setClickable(false);
                        settingLayout.setVisibility(GONE);
                    }).start();
        }
    }

    public void display() {
        if (!displayed) {
            // settingLayout is made visible before the animation starts so it is on screen while
            // it moves. displayed becomes true only when the animation ends.
            float statusHeight = getResources().getDimension(R.dimen.driver_navigation_setting_view_main_port_height);
            settingLayout.setVisibility(VISIBLE);
            AnimatorUtil.getTranslationAnimator(-0.0f, 0.0f, statusHeight, 0.0f, 200,
                    this, () -> {
                        displayed = true;
                        spaceView.setBackgroundResource(R.drawable.map_layer_shadow);
                        spaceView.setClickable(true);
                    }).start();
        }
    }

    public boolean isDisplay() {
        return displayed;
    }

    /**
     * Returns true when the back press was used to close the panel. Returns false when the panel
     * was already hidden, leaving the caller to handle back.
     */
    public boolean onProcessBack() {
        if (displayed) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        settingLayout.setBackgroundColor(theme.color(R.color.C_Sysmode_Bg));
        int mainColor = theme.color(R.color.C_SysmodeText_Main);
        // The secondary color goes only to the room slots; every other text uses the main color.
        int scendColor = theme.color(R.color.C_SysmodeText_Scend);
        roomNameText.setTextColor(mainColor);
        roomIdText.setTextColor(mainColor);
        roomMemberText.setTextColor(mainColor);
        titleDivider.setBackgroundColor(theme.color(R.color.C_Sysmode_Line));
        seeAllItem.onUpdateTextColor(mainColor);
        muteItem.onUpdateTextColor(mainColor);
        destinationItem.onUpdateTextColor(mainColor);
        shareItem.onUpdateTextColor(mainColor);
        offlineItem.onUpdateTextColor(mainColor);
        addMemberItem.onUpdateTextColor(mainColor);
        settingItem.onUpdateTextColor(mainColor);
        middleDivider.setBackgroundColor(theme.color(R.color.C_Sysmode_Line));
        myRoomListText.setTextColor(mainColor);
        moreText.setTextColor(mainColor);
        addText.setTextColor(mainColor);
        bottomDivider.setBackgroundColor(theme.color(R.color.C_Sysmode_Line));
        for (MapImSettingRoomItemView itemView : roomItems) {
            itemView.setTextColor(scendColor);
            itemView.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_map_talkie_setting_room));
        }
    }

    /**
     * Pairs with the registration in the constructor. Without this call, theme changes keep
     * reaching this view.
     */
    public void onDestroy() {
        ThemeManager.get().removeMapThemeChangeListener(this);
    }

    public void onUpdateRoomName(String roomName) {
        // Null or empty names are ignored, so the previous name stays on screen.
        if (!TextUtils.isEmpty(roomName)) {
            roomNameText.setText(roomName);
        }
    }

    public void onUpdateRoomId(String roomId) {
        if (!TextUtils.isEmpty(roomId)) {
            // Example: "8812" is shown as "(8812)".
            roomIdText.setText(String.format("(%s)", roomId));
        }
    }

    public void onUpdateRoomMember(@Nullable String roomMember) {
        // Null is ignored, but an empty string clears the member text.
        if (roomMember != null) {
            roomMemberText.setText(roomMember);
        }
    }

    /**
     * Hides the title, the actions and the divider, while the room list and the add and more
     * entries stay visible.
     */
    public void onNoJoinRoom() {
        titleLayout.setVisibility(GONE);
        actionParent.setVisibility(GONE);
        middleDivider.setVisibility(GONE);
    }

    public void onJoinRoom() {
        titleLayout.setVisibility(VISIBLE);
        actionParent.setVisibility(VISIBLE);
        middleDivider.setVisibility(VISIBLE);
    }

    public void onSetAllRooms(@Nullable List<IRoomSnapshot> roomList) {
        // Every slot is cleared first, so any slot beyond the valid rooms in the new list stays
        // invisible and has no listener.
        for (MapImSettingRoomItemView itemView : roomItems) {
            itemView.clear();
        }
        if (roomList != null && !roomList.isEmpty()) {
            int validCount = 0;
            for (int i = 0; i < roomList.size(); i++) {
                IRoomSnapshot room = roomList.get(i);
                // Only non-null private rooms count, at most three, kept in list order. Example:
                // [public A, private B, null, private C, private D, private E] fills the slots
                // with B, C and D and drops E.
                if (room != null && room.isPrivateType() && validCount < 3) {
                    roomItems[validCount].setRoom(room);
                    roomItems[validCount].setActionListener(roomItemClickListener);
                    validCount++;
                }
            }
        }
    }

    public void onOrientationChanged(int orientation) {
        RelativeLayout.LayoutParams spaceParams = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
        RelativeLayout.LayoutParams settingParams = (RelativeLayout.LayoutParams) settingLayout.getLayoutParams();
        switch (orientation) {
            // In RelativeLayout a subject of 0 removes a rule. Portrait puts a full-width panel at
            // the bottom with the space above it, and landscape puts a fixed-width, full-height
            // panel with the space to its right. Any other orientation value changes nothing.
            case Configuration.ORIENTATION_PORTRAIT:
                settingParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                settingParams.height = (int) getResources().getDimension(R.dimen.general_map_im_setting_main_port_height);
                settingParams.addRule(ALIGN_PARENT_BOTTOM);
                spaceParams.addRule(RIGHT_OF, 0);
                spaceParams.addRule(ABOVE, R.id.ll_setting);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                settingParams.width = (int) getResources().getDimension(R.dimen.general_map_im_setting_main_land_width);
                settingParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                settingParams.addRule(ALIGN_PARENT_BOTTOM, 0);
                spaceParams.addRule(RIGHT_OF, R.id.ll_setting);
                spaceParams.addRule(ABOVE, 0);
                break;
        }
    }

    public void onEasyConnect(boolean connected) {
        if (shareItem != null) {
            // Share is disabled while connected and enabled otherwise.
            shareItem.setEnabled(!connected);
        }
    }

    public void onUpdateGMute(boolean isMuted) {
        this.muted = isMuted;
        // Only the stored state and the icon change; no listener is called.
        muteItem.onUpdateDrawable(isMuted ? R.drawable.general_icon_im_setting_mute_on : R.drawable.general_icon_im_setting_mute_off);
    }

    public interface OnActionListener {
        void onSeeAllActionClick();

        void onMuteActionClick(boolean isMute);

        void onDestinationActionClick();

        void onShareActionClick();

        void onRoomSettingActionClick();

        void onAddActionClick();

        void onOfflineActionClick();

        void onMoreActionClick();

        void onAddMemberActionClick();

        void onRoomItemClick(IRoomSnapshot snapshot);
    }

}
