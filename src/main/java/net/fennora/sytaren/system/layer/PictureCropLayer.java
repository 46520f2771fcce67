package net.fennora.sytaren.system.layer;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.model.PictureCropBean;
import net.fennora.sytaren.utils.L;

/**
 * Crops a picture to the car screen's shape for a wallpaper. The result (output uri and the
 * original path, for a new crop) goes to the theme store over the EventBus.
 */
public class PictureCropLayer extends BaseLayer {
    public static final String KEY_INPUT_ORIGINAL = "com.yalantis.ucrop.CropInputOriginal";
    public static final String KEY_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final float CAR_SCREEN_RATIO = 16f / 9f;

    @Override
    public String TAG() {
        return "PictureCropLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_picture_crop;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        String original = getArguments() == null ? null : getArguments().getString(KEY_INPUT_ORIGINAL);
        UCropView cropView = view.findViewById(R.id.ucrop_view);
        GestureCropImageView image = cropView.getCropImageView();
        image.setRotateEnabled(false);
        image.setTargetAspectRatio(CAR_SCREEN_RATIO);
        Uri output = Uri.fromFile(new File(getContext().getCacheDir(), "wallpaper_crop_" + System.currentTimeMillis() + ".png"));
        if (original != null) {
            image.setImageUri(Uri.fromFile(new File(original)), output, false);
        }
        view.findViewById(R.id.tv_save).setOnClickListener(v -> image.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(KEY_OUTPUT_URI, resultUri);
                bundle.putString(KEY_INPUT_ORIGINAL, original);
                EventBus.getDefault().post(new PictureCropBean(bundle));
                finish();
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                L.e(TAG(), "crop failed: " + t);
            }
        }));
    }
}
