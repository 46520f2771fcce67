/*
 * A bottom panel that shows either a room destination or a point of interest, with a name line and
 * a "distance | district" line. setRoomDestination reveals the go-to-destination action, and
 * setPoiAddress reveals the navigate and favorite actions instead; each hides the other group.
 * Taps on those actions go through click listeners wired in init to an optional OnActionListener.
 * The poi actions pass the FollowNewData stored by the last setPoiAddress call. The favorite
 * action decides its state from the label currently shown, so onFavoriteUpdate and the tap handler
 * share that text as state.
 */
package net.fennora.sytaren.navi.driver.view.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.driver.bean.FollowNewData;
import net.fennora.sytaren.navi.driver.bean.RoomDestination;
import net.fennora.sytaren.navi.utils.MapUtil;

public class RoomDestinationView extends FrameLayout {

    public Context context;
    public TextView addressView;
    public TextView distanceView;
    public RelativeLayout actionParent;
    public LinearLayout goDestinationParent;
    public TextView goDestinationText;
    public LinearLayout poiParent;
    public RelativeLayout poiNavigationParent;
    public TextView poiNavigationText;
    public View line;
    public RelativeLayout poiFavoriteParent;
    public ImageView poiFavoriteIcon;
    public TextView poiFavoriteText;
    /**
     * Optional receiver for all three actions; a tap is silently dropped while this is null.
     */
    public OnActionListener actionListener;
    public @Nullable
    OnSingleClickListener goClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (null != actionListener) {
                actionListener.onGoRoomDestinationClick();
            }
        }
    };
    /**
     * Passes poiData as it stands at tap time, which is null if setPoiAddress was never called or
     * was last called with null.
     */
    public @NonNull
    OnSingleClickListener poiNavigationClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (null != actionListener) {
                actionListener.onPoiNavigationClick(poiData);
            }
        }
    };
    /**
     * Set by setPoiAddress, including to null, and read by both poi click listeners.
     */
    public @Nullable
    FollowNewData poiData;
    /**
     * The current label is the only state used here. If it reads as the enter_favorite string, the
     * listener gets isFavorite = true, and the view then flips to the already-favorite icon and
     * the cancel label. A second tap then sends false and flips back. The listener is told before
     * the icon and label change.
     */
    public @Nullable
    OnSingleClickListener favoriteClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            String favoriteText = poiFavoriteText.getText().toString().trim();
            boolean isFavorite = favoriteText.equals(getResources().getString(R.string.enter_favorite));
            if (null != actionListener) {
                actionListener.onPoiFavorite(poiData, isFavorite);
            }
            poiFavoriteIcon.setImageResource(isFavorite ? R.drawable.driver_follow_new_icon_already_favorite : R.drawable.driver_follow_new_icon_favorite);
            poiFavoriteText.setText(isFavorite ? R.string.cancel_favorite : R.string.enter_favorite);
        }
    };

    public RoomDestinationView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RoomDestinationView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoomDestinationView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Inflates the layout into this view and then looks up its children. The listeners are
     * attached only after the lookups, because they need the found views. The layout must provide
     * every ID used here, otherwise the setOnClickListener calls fail on null.
     */
    public final void init(Context context) {
        this.context = context;
        inflate(context, R.layout.driver_talk_back_bottom_view, this);
        addressView = findViewById(R.id.tv_address_name);
        distanceView = findViewById(R.id.tv_distance_and_district);
        actionParent = findViewById(R.id.rl_action_parent);
        goDestinationParent = findViewById(R.id.ll_go_room_destination_parent);
        goDestinationText = findViewById(R.id.tv_room_destination_action_text);
        poiParent = findViewById(R.id.ll_poi_parent);
        poiNavigationParent = findViewById(R.id.rl_poi_navigation_parent);
        poiNavigationText = findViewById(R.id.tv_poi_navigation_text);
        line = findViewById(R.id.line);
        poiFavoriteParent = findViewById(R.id.rl_poi_favorite_parent);
        poiFavoriteIcon = findViewById(R.id.iv_poi_favorite_icon);
        poiFavoriteText = findViewById(R.id.tv_poi_favorite_text);
        goDestinationParent.setOnClickListener(goClickListener);
        poiNavigationParent.setOnClickListener(poiNavigationClickListener);
        poiFavoriteParent.setOnClickListener(favoriteClickListener);
    }

    /**
     * A null poi clears poiData but leaves the shown text and panel visibility unchanged. The
     * distance is truncated to int before formatting, so 1234.9 becomes 1234. TextUtils.isEmpty
     * treats a null district like an empty one, and in that case only the formatted distance is
     * shown, with no " | " separator.
     */
    public void setPoiAddress(@Nullable FollowNewData poi) {
        poiData = poi;
        if (null != poi) {
            addressView.setText(poi.getAddressName());
            float distance = poi.getDistance();
            String district = poi.getDistrict();
            String content = !TextUtils.isEmpty(district) ? String.format("%s | %s", MapUtil.getFormatDistance(context, (int) distance), district) : String.format("%s", MapUtil.getFormatDistance(context, (int) distance));
            distanceView.setText(content);
            goDestinationParent.setVisibility(GONE);
            poiParent.setVisibility(VISIBLE);
        }
    }

    /**
     * true shows the plain icon with the enter_favorite label, which the tap handler then reads as
     * isFavorite = true. false shows the already-favorite icon with the cancel label, which is
     * read as false on the next tap.
     */
    public void onFavoriteUpdate(boolean isFavorite) {
        poiFavoriteIcon.setImageResource(isFavorite ? R.drawable.driver_follow_new_icon_favorite : R.drawable.driver_follow_new_icon_already_favorite);
        poiFavoriteText.setText(isFavorite ? R.string.enter_favorite: R.string.cancel_favorite);
    }

    /**
     * The distance is computed from the destination's current point to its target point, not taken
     * from the bean. It uses the same format and district rule as setPoiAddress. A null argument
     * changes nothing.
     */
    public void setRoomDestination(@Nullable RoomDestination roomDestination) {
        if (null != roomDestination) {
            addressView.setText(roomDestination.getName());
            float distance = MapUtil.calculateTowPointDistance(roomDestination.getCurrentPoint(), roomDestination.getPoint());
            String district = roomDestination.getDistrict();
            String content = !TextUtils.isEmpty(district) ? String.format("%s | %s", MapUtil.getFormatDistance(context, (int) distance), district) : String.format("%s", MapUtil.getFormatDistance(context, (int) distance));
            distanceView.setText(content);
            poiParent.setVisibility(GONE);
            goDestinationParent.setVisibility(VISIBLE);
        }
    }

    /**
     * Restyles the panel background, the action container, the divider and all three action labels
     * for light mode; onMapModeToNight sets the same views to their night values.
     */
    public void onMapModeToLight() {
        setBackgroundResource(R.drawable.driver_follow_new_bottom_bar_light_bg);
        actionParent.setBackgroundResource(R.drawable.driver_follow_new_bottom_action_parent_light_bg);
        goDestinationText.setTextColor(getResources().getColor(R.color.color_text_whiteC));
        poiNavigationText.setTextColor(getResources().getColor(R.color.color_text_whiteC));
        line.setBackgroundColor(Color.parseColor("#ececec"));
        poiFavoriteText.setTextColor(getResources().getColor(R.color.color_text_whiteC));
    }

    public void onMapModeToNight() {
        setBackgroundResource(R.drawable.driver_follow_new_bottom_bar_night_bg);
        actionParent.setBackgroundResource(R.drawable.driver_follow_new_bottom_action_parent_night_bg);
        goDestinationText.setTextColor(getResources().getColor(R.color.color_text_whiteA));
        poiNavigationText.setTextColor(getResources().getColor(R.color.color_text_whiteA));
        line.setBackgroundColor(Color.parseColor("#a4b1b9"));
        poiFavoriteText.setTextColor(getResources().getColor(R.color.color_text_whiteA));
    }

    /**
     * Only onGoRoomDestinationClick must be implemented; the two poi callbacks default to doing
     * nothing.
     */
    public static abstract class OnActionListener{

        public void onPoiNavigationClick(FollowNewData poi) {}

        public void onPoiFavorite(FollowNewData poi, boolean isFavorite){}

        public abstract void onGoRoomDestinationClick();
    }
}
