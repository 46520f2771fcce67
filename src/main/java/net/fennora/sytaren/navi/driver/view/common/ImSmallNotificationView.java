/*
 * Small pop-up that shows an IM user's name, owner badge and round avatar when room messages
 * arrive, and then hides. The notification_type attribute is read once in the constructor and
 * fixes how taps behave and which state icon appears. onUpdateRoomMessage is the entry point: it
 * cancels any pending hideRunnable, fills the views, and then either leaves the view shown or
 * schedules hideRunnable on this view's message queue. Avatars load through Glide into a single
 * ImCircleImageViewTarget, which hide and onRemove clear.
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

public class ImSmallNotificationView extends FrameLayout {
    private FrameLayout iconContainer;
    private ImageView icon;
    private ImageView ownerIcon;
    private LinearLayout infoContainer;
    private TextView nameText;
    private ImageView stateIcon;
    @Nullable private IUser user;
    /**
     * Comes from the notification_type XML attribute and is -1 when the attribute is absent. In
     * that case the view takes the touch-to-hide branch and sets no state icon.
     */
    private int notificationType = -1;
    private ImCircleImageViewTarget target;
    private OnActionListener actionListener;
    private Context context;
    @NonNull private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                cancelAndHide();
            }
            // Returning true consumes the touch at this view, so a down or move handled here hides
            // the notification at once.
            return true;
        }
    };
    @NonNull private OnSingleClickListener cardClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (actionListener != null) {
                actionListener.onDisplayUserCard(user);
            }
        }
    };

    @NonNull private OnSingleClickListener hideClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            cancelAndHide();
        }
    };

    /**
     * Every posted or delayed hide uses this same instance, so one removeCallbacks(hideRunnable)
     * cancels all of them.
     */
    @NonNull private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ImSmallNotificationView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImSmallNotificationView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed through so that a theme style can supply notification_type. The
        // array is recycled right after its single read.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImNotificationView, defStyleAttr, 0);
        notificationType = typedArray.getInt(R.styleable.ImNotificationView_notification_type, -1);
        typedArray.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.driver_common_im_icon_small_notification_view, this);
        iconContainer = findViewById(R.id.fl_icon_container);
        icon = findViewById(R.id.iv_icon);
        ownerIcon = findViewById(R.id.iv_owner);
        infoContainer = findViewById(R.id.ll_info_container);
        nameText = findViewById(R.id.tv_name);
        stateIcon = findViewById(R.id.iv_hint_state);
        // Type 0 splits taps: the avatar area opens the user card and the name area hides the
        // view. Any other type hides on the first down or move on the view itself.
        if (notificationType == 0) {
            iconContainer.setOnClickListener(cardClickListener);
            infoContainer.setOnClickListener(hideClickListener);
        } else {
            setOnTouchListener(touchListener);
        }
        target = new ImCircleImageViewTarget(icon, 1);
        switch (notificationType) {
            case 0:
                stateIcon.setImageResource(R.drawable.general_icon_im_notification_state_speaking_small);
                break;
            case 1:
                stateIcon.setImageResource(R.drawable.general_icon_im_notification_state_online_small);
                break;
        }
        // Starts hidden and appears only once a message fills it.
        hide();
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public synchronized void onUpdateRoomMessage(@NonNull ImMessage message) {
        // Cancelling first stops an earlier scheduled hide from closing the notification this
        // message is about to show.
        removeCallbacks(hideRunnable);
        // dispatch on the position of the message type in its enum
        switch (message.getType().ordinal()) {
            // Ordinal 0 shows the sender and starts no timer, so the view stays up until a later
            // message or a tap hides it.
            case 0:
                this.user = message.getUser();
                if (this.user != null) {
                    String name = user.getDisplayName();
                    // An empty display name falls back to the user id. For example, a name of ""
                    // with id "u42" shows "u42".
                    nameText.setText(TextUtils.isEmpty(name) ? user.getId() : name);
                    ownerIcon.setVisibility(user.isOwner() ? VISIBLE : GONE);
                    loadAvatar(user.getAvatar());
                    setVisibility(VISIBLE);
                }
                break;
            case 1:
                // post runs the hide on a later pass of the UI message queue rather than inside
                // this call.
                this.user = null;
                post(hideRunnable);
                break;
            // Acts only when the current room is private. It shows the sender and hides after 2000
            // ms, and any newer message cancels that countdown at the top of this method.
            case 4:
                IRoom room = ImDispatcher.get().getCurrentRoom();
                if (room != null && room.isPrivateType()) {
                    IUser user = message.getUser();
                    if (user != null) {
                        String name = user.getDisplayName();
                        nameText.setText(TextUtils.isEmpty(name) ? user.getId() : name);
                        ownerIcon.setVisibility(user.isOwner() ? VISIBLE :GONE);
                        loadAvatar(user.getAvatar());
                        setVisibility(VISIBLE);
                        removeCallbacks(hideRunnable);
                        postDelayed(hideRunnable, 2000);
                    }
                }
                break;
        }
    }

    private void loadAvatar(String url) {
        // Nothing loads when the target rejects the URL. The application context keeps the request
        // from being tied to an activity's lifecycle.
        if (target != null && target.isUrlLegal(url)) {
            RequestOptions options = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context.getApplicationContext()).asBitmap().load(url).apply(options).into(target);
        }
    }

    private void cancelAndHide() {
        removeCallbacks(hideRunnable);
        hide();
    }

    private void hide() {
        setVisibility(GONE);
        // Clearing the target cancels any avatar load still in progress and releases its bitmap.
        Glide.with(context).clear(target);
    }

    public void onRemove() {
        removeCallbacks(hideRunnable);
        // Glide will not start a request against a destroyed activity, so the clear is skipped in
        // that case. A context that is not a BaseActivity gets no clear here at all.
        if (context instanceof BaseActivity) {
            if (!((BaseActivity) context).isDestroyed()) {
                Glide.with(context).clear(target);
            }
        }
    }

    public interface OnActionListener {
        void onDisplayUserCard(IUser user);
    }
}
