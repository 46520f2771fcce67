/*
 * Previews a cropped wallpaper image and lets the user apply it, crop it again, or go back.
 * processArguments reads the crop output URI and the original input path from the arguments under
 * uCrop's keys, loads the image with Glide, keeps its path for applying, and shows the crop button
 * only when an original path is present. One single-click listener routes the three buttons by
 * view id. onThemeChanged builds a rounded background with pressed and normal states for the apply
 * button.
 */
package net.fennora.sytaren.system.layer;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.WallpaperManager;
import net.fennora.sytaren.utils.L;

public class ThemeStoreViewLayer extends ThemeStoreBaseLayer {
    public ImageView vThemeBg;
    public @Nullable String mWallpaperPath;
    public String mCropInputOriginal;
    public ImageView ivCrop;
    public TextView tvApply;
    public ImageView vBack;
    public View bgBack;

    @Override
    public String TAG() {
        return "ThemeStoreViewLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_theme_store_view;
    }

    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        vThemeBg = rootView.findViewById(R.id.iv_theme_bg);
        ivCrop = rootView.findViewById(R.id.iv_crop);
        tvApply = rootView.findViewById(R.id.tv_apply);
        vBack = rootView.findViewById(R.id.iv_back);
        bgBack = rootView.findViewById(R.id.bg_back);
        ivCrop.setOnClickListener(mClickListener);
        tvApply.setOnClickListener(mClickListener);
        vBack.setOnClickListener(mClickListener);
        processArguments();
    }

    private void processArguments() {
        Bundle arguments = getArguments();
        // Without arguments nothing is loaded and mWallpaperPath stays null, so Apply only logs an
        // error.
        if (arguments == null) {
            return;
        }
        Uri uri = arguments.getParcelable("com.yalantis.ucrop.OutputUri");
        mCropInputOriginal = arguments.getString("com.yalantis.ucrop.CropInputOriginal");
        L.d(TAG(), "processArguments, input original is: " + mCropInputOriginal);
        if (uri != null) {
            // Only the URI's path part is kept; this is what Apply hands to the wallpaper manager.
            mWallpaperPath = uri.getPath();
            Glide.with(getContext()).load(uri).into(vThemeBg);
            // The crop button is made visible only when both the output URI and a non-empty
            // original path are present; otherwise it keeps the visibility from the layout.
            if (!TextUtils.isEmpty(mCropInputOriginal)) {
                ivCrop.setVisibility(View.VISIBLE);
            } else {
                L.e(TAG(), "invalid path cannot crop");
            }
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // The back icon is themed only when bgBack is GONE.
        if (bgBack.getVisibility() == View.GONE) vBack.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_common_title_ic_back));
        GradientDrawable drawNormal = new GradientDrawable();
        drawNormal.setShape(GradientDrawable.RECTANGLE);
        drawNormal.setColor(theme.color(R.color.c_b2));
        // Both states share one corner radius, so pressing changes only the colour.
        float corner = getResources().getDimension(R.dimen.r_3);
        drawNormal.setCornerRadius(corner);
        GradientDrawable drawPressed = new GradientDrawable();
        drawPressed.setShape(GradientDrawable.RECTANGLE);
        drawPressed.setColor(theme.color(R.color.c_b2_p));
        drawPressed.setCornerRadius(corner);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, and the empty set matches
        // everything, so the pressed state must be added first or it would never show.
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, drawPressed);
        stateListDrawable.addState(new int[] {}, drawNormal);
        tvApply.setBackground(stateListDrawable);
        tvApply.setTextColor(theme.color(R.color.c_t3));
    }

    @NonNull
    public final OnSingleClickListener mClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            } else if (v.getId() == R.id.tv_apply) {
                if (TextUtils.isEmpty(mWallpaperPath)) {
                    L.e(TAG(), "mWallpaperPath is null");
                } else {
                    // After the wallpaper is set, popAll clears the whole layer stack rather than
                    // just this preview.
                    WallpaperManager.get().setCurrentWallpaper(3, mWallpaperPath, false);
                    LayerManager.get().popAll();
                }
            } else if (v.getId() == R.id.iv_crop) {
                // The preview is finished before the crop layer is added, so the crop layer takes
                // its place; it gets the original input under the same key that processArguments
                // reads.
                finish();
                Bundle bundle = new Bundle();
                bundle.putString("com.yalantis.ucrop.CropInputOriginal", mCropInputOriginal);
                LayerManager.get().add(new PictureCropLayer(), bundle);
            }
        }
    };
}
