package net.fennora.sytaren.navi.layer.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.SubPoiItem;

import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.driver.model.BaseSearchModel;
import net.fennora.sytaren.navi.model.LocationInfo;

/**
 * The card of a place tapped on the car map (a map POI) or of a point held on it: its name, "go
 * here", places nearby, and for a POI the favourite switch. Every action goes to the map driver's
 * listener.
 */
public class MirrorMapPoiCard extends LinearLayout {

    /** What the map driver does with the card's actions. */
    public interface OnActionListener {
        void onUserOperating();

        void onGoHereClick(@NonNull PoiItem poiItem);

        void onGoHereClick(@NonNull PoiItem poiItem, @NonNull SubPoiItem subPoiItem);

        void onGoHereClick(@NonNull LatLng latLng);

        void onGoHereClick(@NonNull LocationInfo locationInfo);

        void onGoHereClick(@NonNull SearchAddress searchAddress);

        void onGoHereClick(@NonNull Destination destination);

        void onCloseClick();

        void onExpandShow(Rect rect, double latitude, double longitude);

        void onSubPoiItemClick(@NonNull SearchAddress searchAddress, int index);

        void onNearbySearch(@NonNull PoiItem poiItem);

        void onNearbySearch(@NonNull SearchAddress searchAddress);

        void onNearbySearch(@NonNull LatLng latLng);

        void onFavoriteStatusChanged(@NonNull SearchAddress searchAddress, boolean favorite);

        void onPoiCardHidden();
    }

    @Nullable
    private OnActionListener listener;
    private final TextView nameView;
    private final TextView addressView;
    private final TextView favoriteView;
    @Nullable
    private SearchAddress place;
    @Nullable
    private LatLng point;

    public MirrorMapPoiCard(Context context) {
        this(context, null);
    }

    public MirrorMapPoiCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xE61E2A38);
        inflate(context, R.layout.navi_view_map_poi_card, this);
        nameView = findViewById(R.id.tv_poi_name);
        addressView = findViewById(R.id.tv_poi_address);
        favoriteView = findViewById(R.id.tv_favorite);
        findViewById(R.id.tv_go_here).setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (place != null) {
                listener.onGoHereClick(place);
            } else if (point != null) {
                listener.onGoHereClick(point);
            }
        });
        findViewById(R.id.tv_nearby).setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (place != null) {
                listener.onNearbySearch(place);
            } else if (point != null) {
                listener.onNearbySearch(point);
            }
        });
        favoriteView.setOnClickListener(v -> switchFavorite());
        findViewById(R.id.tv_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCloseClick();
            }
        });
        setVisibility(GONE);
    }

    public void setOnActionListener(@Nullable OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onUserOperating();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** A map POI: name and place, with its favourite state read from young.db. */
    public void show(@NonNull SearchAddress address) {
        place = address;
        point = null;
        nameView.setText(address.getShowName());
        addressView.setText(address.address);
        favoriteView.setVisibility(VISIBLE);
        BaseSearchModel.getFavorite(getContext(), address)
                .subscribe(result -> showFavorite(result.get().favorite), e -> showFavorite(false));
        expand(address.getLatLng());
    }

    /** A point held on the map. */
    public void show(@NonNull LatLng latLng) {
        place = null;
        point = latLng;
        nameView.setText(R.string.navi_map_point);
        addressView.setText(String.format(java.util.Locale.ROOT, "%.5f, %.5f", latLng.latitude, latLng.longitude));
        favoriteView.setVisibility(GONE);
        expand(latLng);
    }

    public void hide() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onPoiCardHidden();
            }
        }
    }

    private void expand(LatLng latLng) {
        setVisibility(VISIBLE);
        post(() -> {
            if (listener != null && getVisibility() == VISIBLE) {
                Rect rect = new Rect();
                getHitRect(rect);
                listener.onExpandShow(rect, latLng.latitude, latLng.longitude);
            }
        });
    }

    private void showFavorite(boolean favorite) {
        if (place != null) {
            place.favorite = favorite;
        }
        favoriteView.setText(favorite ? R.string.cancel_favorite : R.string.enter_favorite);
    }

    private void switchFavorite() {
        final SearchAddress address = place;
        if (address == null) {
            return;
        }
        LocationInfo info = new LocationInfo();
        info.poiName = address.name;
        info.address = address.address;
        info.district = address.district;
        info.cityCode = address.cityCode;
        info.point = address.getLatLng();
        final boolean favorite = !address.favorite;
        (favorite ? BaseSearchModel.addFavorite(getContext(), info) : BaseSearchModel.removeFavorite(getContext(), info))
                .subscribe(ignored -> {
                    if (address == place) {
                        showFavorite(favorite);
                    }
                    if (listener != null) {
                        listener.onFavoriteStatusChanged(address, favorite);
                    }
                }, e -> {
                    if (address == place) {
                        showFavorite(address.favorite);
                    }
                });
    }
}
