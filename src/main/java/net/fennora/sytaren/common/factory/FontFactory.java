package net.fennora.sytaren.common.factory;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.config.local.EcUiConfig;

/**
 * Gives text views inflated through the inflater the SDK configuration's typeface, when one is set.
 */
public class FontFactory {

    public static void setFactory(Context context, LayoutInflater inflater) {
        if (inflater.getFactory2() != null) {
            return;
        }
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Nullable
            @Override
            public View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context ctx, @NonNull AttributeSet attrs) {
                return onCreateView(name, ctx, attrs);
            }

            @Nullable
            @Override
            public View onCreateView(@NonNull String name, @NonNull Context ctx, @NonNull AttributeSet attrs) {
                EcUiConfig ui = KeyConfig.sdkConfig().getUiConfig();
                Typeface typeface = ui == null ? null : ui.getTypeface();
                if (typeface == null || !"TextView".equals(name)) {
                    return null;
                }
                TextView view = new TextView(ctx, attrs);
                view.setTypeface(typeface);
                return view;
            }
        });
    }
}
