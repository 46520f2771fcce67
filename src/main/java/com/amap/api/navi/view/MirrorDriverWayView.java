package com.amap.api.navi.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.reflect.AMapReflectUtil;

import java.lang.reflect.Field;

import net.fennora.sytaren.utils.L;

/**
 * Lane view that remembers the last lane info it was given and can be resized by writing the
 * parent's private size fields.
 */
public class MirrorDriverWayView extends DriveWayView {
    private static final String TAG = "MirrorDriverWayView";
    private AMapLaneInfo aMapLaneInfo;

    public MirrorDriverWayView(Context context) {
        this(context, null);
    }

    public MirrorDriverWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MirrorDriverWayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (context instanceof Activity) {
            Resources resources = AMapReflectUtil.getGdPhoneResources();

            if (resources != null) {
                // Swap the parent's private resources for the phone-side AMap resources
                try {
                    // getSuperclass() is the parent only for this exact class; for a subclass of
                    // this view the field lookup fails and is only logged.
                    if (getClass().getSuperclass() == null) {
                        L.d(TAG, "getSuperclass = null");
                        return;
                    }
                    Field mResourcesField = getClass().getSuperclass().getDeclaredField("mResources");
                    mResourcesField.setAccessible(true);
                    mResourcesField.set(this, resources);
                    L.d(TAG, "set mResources success");
                } catch (NoSuchFieldException e) {
                    L.d(TAG, "e = " + e);
                } catch (IllegalAccessException e) {
                    L.d(TAG, "e = " + e);
                }
            }
        }
    }


    /**
     * Returns the info last passed to loadDriveWayBitmap, or null before the first call.
     */
    public AMapLaneInfo getDriveWayBitmap() {
        return aMapLaneInfo;
    }

    @Override
    public void loadDriveWayBitmap(AMapLaneInfo laneInfo) {
        super.loadDriveWayBitmap(laneInfo);
        // Cached after the parent call, so if that call throws, the previous value is kept.
        aMapLaneInfo = laneInfo;
    }

    public void setDriverViewParams(int width, int height, int spaceHeight) {
        try {
            if (getClass().getSuperclass() == null) {
                L.d(TAG, "getSuperclass = null");
                return;
            }
            Field driveWayWidth = getClass().getSuperclass().getDeclaredField("driveWayWidth");
            driveWayWidth.setAccessible(true);
            driveWayWidth.setInt(this, width);

            // If this lookup fails, the width is already written but neither layout param changes.
            Field driveWayHeight = getClass().getSuperclass().getDeclaredField("driveWayHeight");
            driveWayHeight.setAccessible(true);
            driveWayHeight.setInt(this, height);

            LinearLayout.LayoutParams imgLp = this.imgLp;
            imgLp.width = width;
            imgLp.height = height;
            LinearLayout.LayoutParams dividerLp = this.dividerLp;
            dividerLp.height = height;
            // The divider is 2.5% of the height, truncated: 200 gives 5, and anything under 40
            // gives 0.
            dividerLp.width = (int) (height * 0.025);
        } catch (NoSuchFieldException e) {
            L.d(TAG, "e = " + e);
        } catch (IllegalAccessException e) {
            L.d(TAG, "e = " + e);
        }
    }
}
