package net.fennora.sytaren.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Faint watermark over the phone home with the given text, or the app's version when none.
 */
public class VersionWaterMarkView extends AppCompatTextView {

    public VersionWaterMarkView(Context context) {
        this(context, null);
    }

    public VersionWaterMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0.3f);
        setClickable(false);
    }

    public void setWaterMarkText(@Nullable String text) {
        if (text == null) {
            try {
                text = "v" + getContext().getPackageManager()
                        .getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                text = "";
            }
        }
        setText(text);
    }
}
