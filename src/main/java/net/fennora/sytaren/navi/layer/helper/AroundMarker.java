/*
 * Represents one group of nearby users as a single marker on an AMap map. The constructor inflates
 * an off-screen marker layout and sets its count badge, and setUser collects the users and picks
 * the highest-level one as topUser. add2Map loads that user's avatar with Glide into a circular
 * image target, and drawMarker then snapshots the view into a bitmap and adds it to the map.
 * setUser must run before add2Map, or add2Map returns without drawing; remove clears the users,
 * the marker and the bitmap.
 */
package net.fennora.sytaren.navi.layer.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.im.bean.IUser;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.glide.ImCircleImageViewTarget;

public class AroundMarker {
    public Context context;
    public List<IUser> users;
    @Nullable
    public IUser topUser;

    public View markerView;
    public ImageView avatarView;
    public ImCircleImageViewTarget target;

    @Nullable
    public Marker marker;
    @Nullable
    public android.graphics.Bitmap markerBitmap;

    public LatLng position;

    public AroundMarker(@NonNull Context context, double latitude, double longitude, int userCount) {
        this.context = context;
        position = new LatLng(latitude, longitude);

        users = new ArrayList<>();
        // The view is inflated against a throwaway FrameLayout so its layout params resolve, but
        // it is never attached; it exists only to be rendered into a bitmap.
        markerView = LayoutInflater.from(this.context).inflate(R.layout.driver_mirror_talk_back_user_marker_view, new FrameLayout(this.context), false);
        avatarView = markerView.findViewById(R.id.iv_user_icon);

        // 用户数量，仅在多于一个用户时显示
        TextView tvNumber = markerView.findViewById(R.id.tv_number);
        tvNumber.setText(String.format("%s", userCount));
        // For example, userCount 3 shows "3", while 1 or 0 hides the badge.
        tvNumber.setVisibility(userCount > 1 ? View.VISIBLE : View.GONE);
    }

    public static IUser getTopUser(AroundMarker aroundMarker) {
        return aroundMarker.topUser;
    }

    public void add2Map(@NonNull final AMap map) {
        // Nothing happens until setUser has chosen a top user, and a call made after the marker
        // already exists is ignored.
        if (topUser == null || marker != null) return;
        // Both callbacks draw the marker, so it appears after a successful avatar load and also
        // after a failed one.
        target = new ImCircleImageViewTarget(avatarView,true) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                drawMarker(map, topUser);
            }

            @Override
            public void setResource(@Nullable Bitmap resource) {
                super.setResource(resource);
                drawMarker(map, topUser);
            }
        };
        // If the avatar URL fails the target's check, Glide is skipped and the marker is drawn at
        // once with the layout's current image.
        if (target.isUrlLegal(topUser.getAvatar())) {
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).asBitmap().load(topUser.getAvatar()).apply(options).into(target);
        } else {
            drawMarker(map, topUser);
        }
    }

    @Nullable
    public Marker getMarker() {
        return marker;
    }

    public LatLng getPosition() {
        return position;
    }

    @Nullable
    public List<IUser> getUsers() {
        // An empty list is reported as null, so callers must null-check the result.
        return users.isEmpty() ? null : users;
    }

    public void remove() {
        if (users != null) {
            users.clear();
        }
        if (topUser != null) {
            topUser = null;
        }
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        // The bitmap is recycled only after the marker built from it has been removed from the
        // map.
        if (markerBitmap != null && !markerBitmap.isRecycled()) {
            markerBitmap.recycle();
            markerBitmap = null;
        }
    }

    public void setUser(@NonNull List<IUser> users) {
        for (IUser user : users) {
            // The first user seeds the top, and later users replace it only with a strictly higher
            // level, so ties keep the earliest. For levels 2, 5, 5 the first level-5 user wins.
            if (topUser == null) {
                topUser = user;
            } else {
                int curLevel = topUser.getLevel();
                int newLevel = user.getLevel();
                if (newLevel > curLevel) topUser = user;
            }
            // Repeated calls append to the existing list and may replace topUser.
            this.users.add(user);
        }
    }

    public static void renderMarker(AroundMarker aroundMarker, AMap map, IUser user) {
        aroundMarker.drawMarker(map, user);
    }

    /**
     * 渲染view 到 地图
     *
     * @param map  地图
     * @param user 用户
     */
    public final void drawMarker(@NonNull AMap map, @Nullable IUser user) {
        if (user == null) {
            return;
        }

        // Once the bitmap is built, later draws reuse it, so changes to the view do not show until
        // the bitmap is null or recycled.
        if (markerBitmap == null || markerBitmap.isRecycled()) {
            if (markerView != null) {
                markerView.setDrawingCacheEnabled(true);
                // The UNSPECIFIED specs let the view take its natural size, and layout gives it
                // those bounds so the drawing cache is not empty.
                markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                markerView.layout(0, 0,
                        markerView.getMeasuredWidth(),
                        markerView.getMeasuredHeight());
                // The cache is copied because it is destroyed on the next line.
                markerBitmap = markerView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                markerView.destroyDrawingCache();
            }
        }

        if (markerBitmap != null) {
            // Removing the old marker first keeps at most one marker per instance on the map.
            if (marker != null) {
                marker.remove();
            }
            marker = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                    .anchor(0.5f, 0.95f)
                    .position(position)
                    .zIndex(1.7f)
                    .visible(true));
        }
    }
}
