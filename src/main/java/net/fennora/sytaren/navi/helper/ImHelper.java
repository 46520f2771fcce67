package net.fennora.sytaren.navi.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mideto.group.GroupManager;
import com.mideto.group.bean.GroupDestination;
import com.mideto.group.bean.ErrorResponse;
import com.mideto.group.bean.http.GroupSetDestinationResponse;
import com.mideto.group.callback.ResponseCallback;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.navi.driver.BaseMapDriver;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.utils.L;

/**
 * The group talk side of the phone's map: the destination of a group room, set from a point of the
 * map through the group server; the driver on the map hears the answer.
 */
public class ImHelper {
    private static final String TAG = "ImHelper";
    /** Error of a room id that is no number or a place without coordinates. */
    public static final int ERROR_BAD_REQUEST = -1;

    @Nullable
    private BaseMapDriver currentDriver;

    public void setCurrentDriver(@Nullable BaseMapDriver driver) {
        currentDriver = driver;
    }

    public void setRoomEndLocation(@Nullable LocationInfo location, @Nullable String roomId) {
        final BaseMapDriver driver = currentDriver;
        long id;
        try {
            id = Long.parseLong(roomId);
        } catch (NumberFormatException e) {
            id = -1;
        }
        if (id < 0 || location == null || location.point == null) {
            L.w(TAG, "setRoomEndLocation() room " + roomId + " location " + location);
            if (driver != null) {
                driver.onChangeRoomDestinationFailure(ERROR_BAD_REQUEST);
            }
            return;
        }
        String name = location.poiName != null && !location.poiName.isEmpty() ? location.poiName : location.address;
        GroupDestination destination = new GroupDestination(name == null ? "" : name,
                location.district == null ? "" : location.district, location.point.latitude, location.point.longitude);
        try {
            GroupManager.INSTANCE.getImpl().roomSetDestination(id, destination, new ResponseCallback<GroupSetDestinationResponse>() {
                @Override
                public void onResponse(@Nullable GroupSetDestinationResponse data) {
                    CBThreadPoolExecutor.runOnMainThread(() -> {
                        if (driver != null) {
                            driver.onChangeRoomDestinationSuccess();
                        }
                    });
                }

                @Override
                public void onFailure(@NonNull ErrorResponse error) {
                    CBThreadPoolExecutor.runOnMainThread(() -> {
                        if (driver != null) {
                            driver.onChangeRoomDestinationFailure(error.getCode());
                        }
                    });
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
            if (driver != null) {
                driver.onChangeRoomDestinationFailure(ERROR_BAD_REQUEST);
            }
        }
    }
}
