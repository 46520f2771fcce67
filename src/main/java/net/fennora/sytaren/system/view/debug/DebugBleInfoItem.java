/*
 * Debug row that reads the BLE handshake response once, while it is being built, and shows the
 * response's channel and uuid. If no response is available, the row shows a placeholder and gets
 * no long-press handler. Otherwise a long press copies the uuid to the clipboard under the label
 * DEVICE_ID and shows a toast.
 */
package net.fennora.sytaren.system.view.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.BleConnectHelper;

public class DebugBleInfoItem extends ConstraintLayout {

    public final TextView vDeviceId;

    public DebugBleInfoItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugBleInfoItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugBleInfoItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_ble_info_item, this);

        vDeviceId = findViewById(R.id.tv_ble_info);

        // Read only here; nothing in this class refreshes the text, so a later handshake does not
        // show up until a new item is created.
        BleConnectHelper.HandShakeResponse response = BleConnectHelper.get().getLinkHandShakeResponse();
        if (response == null) {
            vDeviceId.setText("Ble：无");
            // Returning early leaves the row with no long-press action, since there is no uuid to
            // copy.
            return;
        }

        String channel = response.channel;
        String uuid = response.uuid;
        vDeviceId.setText("Ble：" + channel + "\nDeviceId：" + uuid + "(长按复制)");
        vDeviceId.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("DEVICE_ID", uuid);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "已复制 ble device id", Toast.LENGTH_LONG).show();
            // Returning false leaves the long press unconsumed, so the view's default long-click
            // handling can still run after the copy.
            return false;
        });
    }

}
