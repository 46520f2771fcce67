/*
 * Keeps at most one shown presentation per display id and builds, replaces or dismisses them.
 * showPresentation reuses the cached entry when it is still bound to the same Display object.
 * Otherwise it dismisses that entry, creates a VirtualMapPresentation or MirrorPresentation
 * depending on type, shows it and caches it. A failure to show dismisses the new presentation and
 * drops the entry, and releasePresentation dismisses and drops an entry on request.
 */
package net.fennora.sytaren.common.base;

import android.app.Application;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.util.HashMap;

import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.mirror.MirrorPresentation;
import net.fennora.sytaren.mirror.VirtualMapPresentation;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;

class PresentationCreator {

    private final static String TAG = "PresentationCreator";


    @NonNull
    public final HashMap<Integer, MirrorBasePresentation> presentations = new HashMap<>();

    public PresentationCreator() {}

    /**
     * A missing id does nothing. If dismiss throws, the error is logged and the entry stays in the
     * map, because remove comes after dismiss.
     */
    public void releasePresentation(int displayId, String from) {
        try {
            MirrorBasePresentation presentation = presentations.get(displayId);
            if (presentation != null) {
                presentation.dismiss();
                this.presentations.remove(displayId);
                L.d(TAG, String.format("releasePresentation %s from -> %s displayId:%s", presentation, from, displayId));
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    /**
     * Returns null for any id that has no shown presentation.
     */
    public MirrorBasePresentation getPresentation(int displayId) {
        return presentations.get(displayId);
    }

    /**
     * 创建展示投屏内容   自定义投屏UI的地方
     */
    public void showPresentation(@NonNull Display display, int displayId, int presentationType, @NonNull ProjectionType projectionType) {
        L.ps(TAG, "createShowPresentation: " + display + " ," + displayId + " ," + presentationType + " projectionType:" + projectionType);

        MirrorBasePresentation presentation = presentations.get(displayId);

        // An entry on the same Display is kept as it is and nothing more happens; the comparison
        // is by reference.
        if (presentation != null) {
            // Check whether the presentation must be recreated.
            try {
                if (presentation.getDisplay() != display) {
                    L.i(TAG, "Dismissing presentation because the current route no longer "
                            + "has a presentation display.");
                    presentation.dismiss();
                    // The dismissed entry is still in the map; it is found again after the new
                    // presentation is shown, and is dismissed once more before being overwritten.
                    presentation = null;
                }
            } catch (Throwable e) {
                L.e(TAG, e);
            }

        }

        // If there is no appropriate presentation, create it.
        if (presentation == null) {
            Application application = MainApplication.getInstance();
            MirrorBasePresentation newPresentation;
            // Type 3 always gets a virtual map presentation, whatever the projection type. Other
            // types choose by projection type: VIRTUAL_MAP gives a virtual map, and every other
            // value gives a mirror presentation.
            switch (presentationType) {
                case 3:
                    // 类型3始终使用虚拟地图
                    PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getClientInfo();
                    newPresentation = new VirtualMapPresentation(application, display, R.style
                            .PresentationDialog, displayId);
                    break;
                default:
                    if (projectionType == ProjectionType.VIRTUAL_MAP) {
                        newPresentation = new VirtualMapPresentation(application, display, R.style
                                .PresentationDialog, displayId);
                    } else {
                        newPresentation = new MirrorPresentation(application, display,
                                R.style.PresentationDialog, displayId);
                    }
                    break;
            }

            try {
                newPresentation._show();
                // Handles a different cached entry for the same id, such as the one dismissed
                // above, so that only the new presentation stays referenced.
                MirrorBasePresentation savePresentation = presentations.get(displayId);
                if (savePresentation != null && savePresentation != newPresentation) {
                    savePresentation.dismiss();
                    L.e(TAG, "error cache releasePresentation: " + newPresentation + " savePresentation:" + savePresentation);
                }
                presentations.put(displayId, newPresentation);
                L.d(TAG, newPresentation + " _show()");
            } catch (WindowManager.InvalidDisplayException ex) {
                // Couldn't create presentation for some reason.
                newPresentation.dismiss();
                this.presentations.remove(displayId);
                L.e(TAG, ex, "Couldn't show presentation!  Display was removed in "
                        + "the meantime.");
            } catch (Throwable e) {
                newPresentation.dismiss();
                this.presentations.remove(displayId);
                L.e(TAG, e, "Couldn't show presentation! remove");

            }
        }
    }
}
