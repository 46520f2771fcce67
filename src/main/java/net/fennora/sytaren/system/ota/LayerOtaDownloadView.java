/*
 * A RelativeLayout that shows an OTA download progress bar and a status line, both inflated from a
 * layout resource. Callers push the progress and the text through the setters, and call
 * onThemeChanged to recolor the text and swap the progress drawable.
 */
package net.fennora.sytaren.system.ota;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;

public class LayerOtaDownloadView extends RelativeLayout {

    public final ProgressBar pbProgress;
    public final TextView tvStatus;

    public LayerOtaDownloadView(Context context) {
        this(context, null);
    }

    public LayerOtaDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerOtaDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates with this view as the parent, so the children are attached here. It must run
        // before the findViewById calls below.
        View.inflate(context, R.layout.layer_view_ota_download, this);

        pbProgress = findViewById(R.id.pb_progress);
        tvStatus = findViewById(R.id.tv_status);
    }

    public void onThemeChanged(Theme theme) {
        tvStatus.setTextColor(theme.color(R.color.c_t3));
        // Swaps only the progress drawable, which leaves the bar's current progress value
        // unchanged.
        pbProgress.setProgressDrawable(theme.drawable(getContext(), R.drawable.theme_ota_download_progress));
    }

    public void setPbProgress(int progress) {
        pbProgress.setProgress(progress);
    }

    public void setStatusText(String statusText) {
        tvStatus.setText(statusText);
    }
}
