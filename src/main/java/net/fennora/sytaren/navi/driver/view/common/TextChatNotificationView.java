/*
 * A small notification strip that shows a user's name, an owner badge and a circular avatar in
 * response to room messages. The constructor reads a message-type attribute, and init uses it to
 * pick between two modes: tappable icon and info areas, or hiding on any touch.
 * onUpdateRoomMessage fills and shows the strip. Hiding goes through the shared hideRunnable, so
 * each new message first cancels any hide still pending. The avatar loads into avatarTarget, which
 * hide and onRemove clear to stop or release the Glide request.
 */
package net.fennora.sytaren.navi.driver.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.im.bean.IRoom;
import net.fennora.sytaren.im.bean.IUser;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.glide.ImCircleImageViewTarget;
import net.fennora.sytaren.navi.helper.bean.ImMessage;

public class TextChatNotificationView extends FrameLayout {

    public Context context;
    public FrameLayout iconContainer;
    public ImageView iconView;
    public ImageView ownerIcon;
    public LinearLayout infoContainer;
    public TextView nameView;
    public ImageView hintStateIcon;
    public ImCircleImageViewTarget avatarTarget;
    /**
     * Read from XML before init runs; -1 when the attribute is absent.
     */
    public int messageType = -1;
    public OnActionListener actionListener;
    public @Nullable
    IUser user;
    public @NonNull
    OnSingleClickListener userCardClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(null != actionListener){
                actionListener.onDisplayUserCard(user);
            }
        }
    };

    public @NonNull OnSingleClickListener  infoClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            cancelAndHide();
        }
    };

    /**
     * Hides on ACTION_DOWN or ACTION_MOVE. Returning true consumes every event that reaches this
     * listener, including the ones it ignores.
     */
    public @NonNull OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, @NonNull MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
                cancelAndHide();
            }
            return true;
        }
    };

    /**
     * Delegates with defStyleAttr 0, so the styled lookup uses no default style attribute.
     */
    public TextChatNotificationView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextChatNotificationView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // messageType must be assigned before init, because init branches on it to wire the
        // listeners and choose the hint icon. The TypedArray is recycled right after the single
        // read.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImNotificationView, defStyleAttr,0);
        messageType = typedArray.getInt(R.styleable.TextChatNotificationView_notification_message_type, -1);
        typedArray.recycle();
        init(context);
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public final void init(Context context) {
        this.context = context;
        inflate(context, R.layout.driver_common_im_icon_small_notification_view, this);
        iconContainer = findViewById(R.id.fl_icon_container);
        iconView = findViewById(R.id.iv_icon);
        ownerIcon = findViewById(R.id.iv_owner);
        infoContainer = findViewById(R.id.ll_info_container);
        nameView = findViewById(R.id.tv_name);
        hintStateIcon = findViewById(R.id.iv_hint_state);
        // Type 0 opens the user card from the icon and hides the strip when the info area is
        // tapped. Any other value, including -1, attaches only the hide-on-touch listener to the
        // whole view.
        if(messageType == 0){
            iconContainer.setOnClickListener(userCardClickListener);
            infoContainer.setOnClickListener(infoClickListener);
        }else{
            setOnTouchListener(touchListener);
        }
        // For values other than 0 and 1, the hint icon stays as the layout defines it.
        switch (messageType){
            case 0:
                hintStateIcon.setImageResource(R.drawable.general_icon_im_notification_state_speaking_small);
                break;
            case 1:
                hintStateIcon.setImageResource(R.drawable.general_icon_im_notification_state_online_small);
                break;
        }
        // The strip starts out GONE and is shown only by onUpdateRoomMessage.
        hide();
    }

    /**
     * Drops any posted or delayed hide before hiding now, so no stale callback stays queued.
     */
    private void cancelAndHide(){
        removeCallbacks(hideRunnable);
        hide();
    }

    public final void hide() {
        setVisibility(GONE);
        Glide.with(context).clear(avatarTarget);
    }

    /**
     * Cancels a pending hide. Glide.with rejects an activity that is already destroyed, so the
     * avatar request is only cleared while the host activity is alive.
     */
    public void onRemove(){
        removeCallbacks(hideRunnable);
        if (context instanceof BaseActivity && !((BaseActivity) context).isDestroyed()) {
            Glide.with(context).clear(avatarTarget);
        }
    }

    /**
     * Cancels any pending hide first, so a delayed hide from an earlier message cannot remove the
     * content shown now. Ordinals other than 0, 1 and 4 leave the view unchanged.
     */
    public synchronized void onUpdateRoomMessage(@NonNull ImMessage message) {
        removeCallbacks(hideRunnable);
        // dispatch on the position of the message type constant
        switch (message.getType().ordinal()){
            // Stores the user even when it is null; the user-card tap passes this value. A blank
            // display name falls back to the user ID. No hide is scheduled here, so the strip
            // stays until a later message or a tap hides it.
            case 0:{
                IUser u = message.getUser();
                this.user = u;
                if (null != u) {
                    String dName = u.getDisplayName();
                    nameView.setText(TextUtils.isEmpty(dName) ? u.getId() : dName);
                    ownerIcon.setVisibility(u.isOwner() ? VISIBLE : GONE);
                    loadAvatar(u.getAvatar());
                    setVisibility(VISIBLE);
                }
            }
            break;
            // Posted rather than called directly, so the hide runs later on the view's message
            // queue. Removing the callback again also cancels it.
            case 1:
                this.user = null;
                post(hideRunnable);
                break;
            // Acts only when the current room exists and is private. The strip is shown for 2000
            // ms and then hidden by hideRunnable. Unlike case 0, this.user is not updated.
            case 4:{
                IRoom currentRoom = ImDispatcher.get().getCurrentRoom();
                if(null != currentRoom && currentRoom.isPrivateType()) {
                    IUser u = message.getUser();
                    if (null != u) {
                        String dName = u.getDisplayName();
                        nameView.setText(TextUtils.isEmpty(dName) ? u.getId() : dName);
                        ownerIcon.setVisibility(u.isOwner() ? VISIBLE : GONE);
                        loadAvatar(u.getAvatar());
                        setVisibility(VISIBLE);
                        removeCallbacks(hideRunnable);
                        postDelayed(hideRunnable, 2000);
                    }
                }
            }
            break;
        }
    }

    /**
     * Replaces avatarTarget on every call, so hide and onRemove always clear the latest one. If
     * isUrlLegal fails, no request starts and iconView keeps whatever it last showed. The
     * application context ties the request to the app rather than the activity.
     */
    public final void loadAvatar(String avatarUrl) {
        avatarTarget = new ImCircleImageViewTarget(iconView, 1);
        if (avatarTarget.isUrlLegal(avatarUrl)) {
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(avatarUrl)
                    .apply(options)
                    .into(avatarTarget);
        }
    }

    /**
     * A single shared instance, so removeCallbacks can cancel any hide already posted or delayed.
     */
    public @NonNull
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * The user passed may be null, for example after a case 1 message or before any message has
     * set it.
     */
    public interface OnActionListener{

        void onDisplayUserCard(IUser user);

    }
}
