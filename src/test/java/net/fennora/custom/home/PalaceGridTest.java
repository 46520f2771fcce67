package net.fennora.custom.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fennora.custom.home.palace_grid.PalaceGrid;
import net.fennora.custom.home.palace_grid.PalaceGridHolder;
import net.fennora.custom.home.palace_grid.PalaceGridItem;
import net.fennora.custom.home.palace_grid.PalaceGridPager;

import com.galvato.miaokong.start.CoreJobs;
import com.galvato.miaokong.start.HomeJobs;

import net.fennora.sytaren.EcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Palace grid: cells paged by the grid size, unique keys, reorder, item messages and taps. */
@RunWith(RobolectricTestRunner.class)
public class PalaceGridTest {

    public static class CountingItem extends PalaceGridItem {
        static final List<String> received = new ArrayList<>();

        public CountingItem(@NonNull Context context, @NonNull PalaceGrid palaceGrid) {
            super(context, palaceGrid);
        }

        @Override
        public void onReceiveMessage(@NonNull Message message) {
            received.add(palaceGrid.key + ":" + message.what);
        }
    }

    private static PalaceGrid grid(String key) {
        return new PalaceGrid(key, key.toUpperCase(), CountingItem.class);
    }

    @Test
    public void pagesReorderMessagesAndTaps() {
        Context context = RuntimeEnvironment.getApplication();
        PalaceGridPager pager = new PalaceGridPager(context);
        PalaceGridHolder holder = new PalaceGridHolder(pager);
        List<Integer> pageCounts = new ArrayList<>();
        holder.setOnLayoutChangedListener(pageCounts::add);
        holder.setItemSize(2, 2);
        holder.addPalaceGridList(Arrays.asList(grid("a"), grid("b"), grid("c"), grid("d"), grid("e")));
        holder.addPalaceGrid(grid("a"));
        assertEquals(5, pager.getChildCount());
        assertEquals(2, holder.getPageCount());
        assertEquals(Integer.valueOf(2), pageCounts.get(pageCounts.size() - 1));

        List<Integer> pages = new ArrayList<>();
        holder.setOnPageChangeListener(pages::add);
        holder.setCurrentItem(5);
        assertEquals(1, holder.getCurrentItem());
        assertEquals(Arrays.asList(1), pages);

        View viewOfA = pager.getChildAt(0);
        holder.movePalaceGrid("a", 4);
        assertEquals(4, holder.findPositionWithPalaceGrid("a"));
        assertSame("moved cell keeps its view", viewOfA, pager.getChildAt(4));

        CountingItem.received.clear();
        holder.sendMessage2Item("a", Message.obtain(null, 7));
        assertEquals(Arrays.asList("a:7"), CountingItem.received);

        List<String> taps = new ArrayList<>();
        holder.setOnPalaceGridClickListener(g -> taps.add(g.key));
        pager.getChildAt(0).performClick();
        assertEquals(Arrays.asList("b"), taps);

        holder.removePalaceGrid("e");
        holder.removePalaceGrid(0);
        assertEquals(1, holder.getPageCount());
        assertEquals(0, holder.getCurrentItem());
    }

    @Test
    public void oneBatchKeepsKeysUniqueAndAWiderGridDropsTheEmptyPage() {
        PalaceGridPager pager = new PalaceGridPager(RuntimeEnvironment.getApplication());
        PalaceGridHolder holder = new PalaceGridHolder(pager);
        holder.setItemSize(2, 2);
        holder.addPalaceGridList(Arrays.asList(grid("a"), grid("b"), grid("a"), grid("c"), grid("d"), grid("e")));
        assertEquals(5, pager.getChildCount());
        holder.setCurrentItem(1);
        holder.setItemSize(3, 2);
        assertEquals(1, holder.getPageCount());
        assertEquals(0, holder.getCurrentItem());
    }

    @Test
    public void phoneHomeGridShowsTheAppsAddedForTheCar() {
        ActivityController<EcActivity> home = CoreJobs.openHome();
        try {
            assertEquals("More apps -> grid page true: 9 cells on 2 pages, first com.example.app1.Main;"
                    + " swiped left: page 2, right: page 1; removed: 0 cells",
                    HomeJobs.palaceGrid(home.get()));
        } finally {
            CoreJobs.closeHome(home);
        }
    }
}
