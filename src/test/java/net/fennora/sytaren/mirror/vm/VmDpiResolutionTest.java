package net.fennora.sytaren.mirror.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.mirror.vm.VmDpiResolutionManager.ResolutionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** VM twin space: each app's display ratio and dpi kept per package in VmDB.db. */
@RunWith(RobolectricTestRunner.class)
public class VmDpiResolutionTest {

    @Test
    public void ratioAndDpiAreKeptPerApp() {
        VmDpiResolutionManager manager = VmDpiResolutionManager.getInstance();
        List<String> reported = new ArrayList<>();
        manager.setCallback((pkg, type, dpi) -> reported.add(pkg + " " + type.getRatio() + " " + dpi));

        // Nothing stored yet: the default, reported as full screen at 1x.
        assertEquals(ResolutionType.RESOLUTION_TYPE_DEFAULT, manager.queryResolutionAndDpiIsSave("com.video"));
        manager.queryResolutionAndDpi("com.video");

        manager.modifyResolution("com.video", ResolutionType.RESOLUTION_TYPE_4X3);
        manager.modifyDpi("com.video", new BigDecimal("1.5"));
        manager.modifyDpi("com.map", new BigDecimal("2"));

        assertEquals(ResolutionType.RESOLUTION_TYPE_4X3, manager.queryResolutionAndDpiIsSave("com.video"));
        assertEquals(ResolutionType.RESOLUTION_TYPE_FULL_SCREEN, manager.queryResolutionAndDpiIsSave("com.map"));
        assertEquals(List.of("com.video 0:0 1", "com.video 4:3 1", "com.video 4:3 1.5", "com.map 0:0 2"), reported);
        assertTrue(MainApplication.getInstance().getDatabasePath("VmDB.db").exists());
    }
}
