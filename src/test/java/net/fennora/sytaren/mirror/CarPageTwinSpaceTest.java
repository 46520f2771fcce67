package net.fennora.sytaren.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvato.miaokong.start.ProjectionJobs;

import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.carlink.HeadUnit;

/**
 * The car screen boots the twin space at its mirror area's size with the app lists of the car's channel from the
 * app server, and the car's page 100 opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CarPageTwinSpaceTest {

    @Test
    public void theCarScreenBootsTheTwinSpaceWithItsListsAndPage100OpensIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MediaProjectService.getInstance().setMediaProjectListener(IBaseActivityImpl.getInstance(app));
        PXCService pxc = PXCService.getInstance(app);
        HeadUnit car = CarScreenTest.linkCar(pxc);
        try {
            List<String> seen = ProjectionJobs.twinSpace(app, car);
            assertTrue(seen.toString(), seen.get(0).matches("booted \\d+x\\d+@\\d+"));
            assertEquals(List.of("white list [com.map]", "black list [com.game]", "100 -> VirtualMachineLayer"),
                    seen.subList(1, seen.size()));
        } finally {
            MediaProjectService.getInstance().setMediaProjectListener(null);
            CarScreenTest.unlink(pxc, car);
        }
    }
}
