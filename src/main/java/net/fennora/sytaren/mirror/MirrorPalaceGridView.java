package net.fennora.sytaren.mirror;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import net.fennora.custom.home.palace_grid.OnPalaceGridClickListener;
import net.fennora.custom.home.palace_grid.PalaceGrid;
import net.fennora.custom.home.palace_grid.PalaceGridHolder;
import net.fennora.custom.home.palace_grid.PalaceGridItem;
import net.fennora.custom.home.palace_grid.PalaceGridPager;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone home's grid page (PhoneStandardGridManager): the apps added for the car
 * (AppInfoManager) as a paged palace grid keyed by package. A tap goes to the click listener; the
 * car link's changes reach every cell as messages (MSG_PXC_CONNECT with arg1 1/0, MSG_PXC_STATE
 * with arg1 the state).
 */
public class MirrorPalaceGridView extends FrameLayout {

    public static final int MSG_PXC_CONNECT = 1;
    public static final int MSG_PXC_STATE = 2;
    private static final int COLUMNS = 4;
    private static final int ROWS = 2;

    private final PalaceGridHolder mHolder;

    public MirrorPalaceGridView(Context context) {
        super(context);
        PalaceGridPager pager = new PalaceGridPager(context);
        pager.setGridSize(COLUMNS, ROWS, 0, 0);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHolder = new PalaceGridHolder(pager);
        loadApps();
    }

    /** Brings the grid in line with the added apps: removed ones go, new ones are appended. */
    public void loadApps() {
        PackageManager pm = getContext().getPackageManager();
        List<String> keys = new ArrayList<>();
        List<PalaceGrid> grids = new ArrayList<>();
        for (AppInfo info : AppInfoManager.getInstance().getAllAppInfos()) {
            String packageName = info.getPackage_name();
            if (packageName == null || AppInfoManager.BLANK.equals(packageName)) {
                continue;
            }
            Drawable icon = null;
            try {
                icon = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            keys.add(packageName);
            grids.add(new PalaceGrid(packageName, info.getName() == null ? "" : info.getName(), icon, PalaceGridItem.class));
        }
        for (PalaceGrid shown : new ArrayList<>(mHolder.getPalaceGridList())) {
            if (!keys.contains(shown.key)) {
                mHolder.removePalaceGrid(shown.key);
            }
        }
        mHolder.addPalaceGridList(grids);
    }

    public void setOnPalaceGridClickListener(@Nullable OnPalaceGridClickListener listener) {
        mHolder.setOnPalaceGridClickListener(listener);
    }

    public void onResume() {
        loadApps();
    }

    public void onPause() {
    }

    public int getCurrentItem() {
        return mHolder.getCurrentItem();
    }

    public int getPageSize() {
        return mHolder.getPageCount();
    }

    public void onPXCConnectStateChange(boolean isConnected) {
        mHolder.sendMessage2AllItem(Message.obtain(null, MSG_PXC_CONNECT, isConnected ? 1 : 0, 0));
    }

    public void onReceivePxcState(int pxcState) {
        mHolder.sendMessage2AllItem(Message.obtain(null, MSG_PXC_STATE, pxcState, 0));
    }

    public void onDestroy() {
        mHolder.setOnPalaceGridClickListener(null);
        mHolder.release();
    }
}
