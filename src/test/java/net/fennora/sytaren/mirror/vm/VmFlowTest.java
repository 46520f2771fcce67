package net.fennora.sytaren.mirror.vm;

import static org.junit.Assert.assertEquals;

import android.util.Size;

import net.fennora.sytaren.common.httpapi.AppServerEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** VM twin space: it starts at the car's size, and the split mirror powers it off and back on. */
@RunWith(RobolectricTestRunner.class)
public class VmFlowTest {

    private final FakeTwinSpace engine = new FakeTwinSpace();

    @Before
    public void setUp() throws Exception {
        engine.install();
        AppServerEnv.get();
    }

    @After
    public void tearDown() throws Exception {
        FakeTwinSpace.remove();
    }

    @Test
    public void theSplitMirrorPowersTheTwinSpaceOffAndItsEndBringsItBack() {
        VmFlowManager flow = VmFlowManager.getInstance();
        flow.startVM(new Size(1280, 640), 240, false);
        flow.startVM(new Size(1280, 640), 240, false);
        flow.shutdownVMWithMirror("onStartMirrorEnd", false);
        flow.cancelShutdownVMWithMirror("onStopMirrorEnd");
        assertEquals(List.of("start 1280x640@240", "shutdown", "start 1280x640@240"), engine.calls);
    }

    @Test
    public void aPendingPowerOffIsDroppedAndNothingStartsWithoutARom() {
        VmFlowManager flow = VmFlowManager.getInstance();
        engine.running = true;
        flow.shutdownVMWithMirror("onStartMirrorEnd", true);
        flow.cancelShutdownVMWithMirror("onStopMirrorEnd");
        assertEquals(List.of(), engine.calls);

        engine.running = false;
        engine.romVersion = 0;
        flow.startVM(new Size(1280, 640), 240, false);
        assertEquals(List.of(), engine.calls);
    }
}
