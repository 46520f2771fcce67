/*
 * Loading indicator whose icon fills up from the bottom in steps while a request is pending. The
 * constructor stacks a plain loading image under a themed full image wrapped in a ClipDrawable, so
 * the drawable's level decides how much of the full image shows. startRequestingAnimation runs a
 * 60 ms timer on the main thread that raises the level, and stopRequestingAnimation disposes it.
 * The disposable field doubles as the running flag, so repeated starts do nothing.
 */
package net.fennora.sytaren.im.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

public class CenterRequestingView extends RequestingView {

    public ImageView iconView;
    public TextView requestingText;
    public int animationLevel;// 动画的数值

    @Nullable
    public Disposable animationDisposable;

    public CenterRequestingView(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.im_popup_view_requesting, this);
        iconView = findViewById(R.id.iv_requesting_icon);
        requestingText = findViewById(R.id.tv_requesting);

        Theme theme = ThemeManager.get().getTheme(context);
        Resources resources = getResources();
        Drawable emptyDrawable = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, R.drawable.im_talking_request_loading_1));
        Drawable fullDrawable = new BitmapDrawable(resources, theme.bitmap(context, R.drawable.im_talking_request_loading_7));
        // Gravity.BOTTOM with VERTICAL clipping reveals the full image from the bottom edge
        // upward, in proportion to the level out of 10000.
        Drawable clipDrawable = new ClipDrawable(fullDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        Drawable[] layers = new Drawable[2];
        layers[0] = emptyDrawable;
        layers[1] = clipDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        animationLevel = 0;
        iconView.setImageDrawable(layerDrawable);
        requestingText.setTextColor(theme.color(R.color.c_navy));
    }

    @Override
    public void startRequestingAnimation() {
        if (animationDisposable == null) {
            animationDisposable = Observable.interval(60, TimeUnit.MILLISECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Function<Throwable, Long>() {
                        @NonNull
                        @Override
                        public Long apply(Throwable e) {
                            // An error is turned into one more tick value, which the subscriber
                            // ignores, so one last animation step runs before the stream ends.
                            return 0L;
                        }
                    })
                    .subscribe(aLong -> {
                        if (iconView != null) {
                            // Levels go 2000, 4000, 6000, 8000, 10000; then 12000 exceeds the cap
                            // and resets to 0, giving a six-step cycle of 360 ms.
                            animationLevel += 2000;
                            if (animationLevel > 10000) {
                                animationLevel = 0;
                            }
                            // Setting the level on the LayerDrawable passes it to both layers;
                            // only the clipped layer changes its look with it.
                            iconView.getDrawable().setLevel(animationLevel);
                        }
                    });
        }
    }

    @Override
    public void stopRequestingAnimation() {
        if (animationDisposable != null) {
            if (!animationDisposable.isDisposed()) {
                animationDisposable.dispose();
            }
            animationDisposable = null;
        }
    }
}
