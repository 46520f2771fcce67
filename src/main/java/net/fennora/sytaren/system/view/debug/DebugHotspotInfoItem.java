/*
 * Debug row that shows the network name of the current P2P group, queried once when the view is
 * built. A channel is opened on the main looper, and requestGroupInfo delivers the group later
 * through a callback. The callback writes the name and hides the whole row when there is no group
 * or the name is empty. It then closes the channel where the platform supports that.
 */
package net.fennora.sytaren.system.view.debug;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.L;

public class DebugHotspotInfoItem extends ConstraintLayout {

    /**
     * Looked up from the layout but given no listener in this class.
     */
    public final View vCard;

    public final TextView vHotspotName;

    public DebugHotspotInfoItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugHotspotInfoItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugHotspotInfoItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_hotspot_info_item, this);

        vCard = findViewById(R.id.v_card);
        vHotspotName = findViewById(R.id.tv_hotspot_name);

        initText();
    }

    /**
     * Runs only from the constructor, so the name is not refreshed if the group changes later.
     */
    private void initText() {
        try {
            WifiP2pManager wifiP2pManager = (WifiP2pManager) getContext().getSystemService(Context.WIFI_P2P_SERVICE);
            // With no P2P service, the row keeps its inflated visibility and text.
            if(wifiP2pManager != null) {
                // show the current group's network name, hide the item if there is none
                final WifiP2pManager.Channel mChannel = wifiP2pManager.initialize(getContext(), Looper.getMainLooper(), new WifiP2pManager.ChannelListener() {
                    // Disconnection is ignored; the row keeps whatever state the last callback
                    // set.
                    @Override
                    public void onChannelDisconnected() {
                    }
                });
                wifiP2pManager.requestGroupInfo(mChannel, new WifiP2pManager.GroupInfoListener() {
                    @Override
                    public void onGroupInfoAvailable(WifiP2pGroup group) {
                        // Stays null when no group exists, which clears the label and hides the
                        // row.
                        String showName = null;
                        if(group != null) {
                            showName = group.getNetworkName();
                        }
                        vHotspotName.setText(showName);
                        L.d("DebugHotspotInfoItem", "showName = " + showName);
                        setVisibility(TextUtils.isEmpty(showName) ? View.GONE : VISIBLE);
                        // Channel.close exists only from API 27 (O_MR1); on older releases the
                        // channel is left open.
                        if (mChannel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            mChannel.close();
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Only exceptions thrown while setting up the request are caught here. The callback
            // runs later on the main looper, outside this try.
            L.e("DebugHotspotInfoItem", e);
        }
    }


}
