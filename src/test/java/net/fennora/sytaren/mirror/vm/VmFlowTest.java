package net.fennora.sytaren.mirror.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Size;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.bridge.VMBridgeImpl;
import net.fennora.sytaren.common.httpapi.AppServerEnv;
import net.fennora.sytaren.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VM twin space: it starts at the car's size, and the split mirror powers it off and back on. */
@RunWith(RobolectricTestRunner.class)
public class VmFlowTest {

    @Before
    public void setUp() throws Exception {
        AppServerEnv.get();
        // the user has the twin space on
        SpUtil.setDefaultLaunchVirtualMachine(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void tearDown() {
        VMBridge.getImpl().shutdownVm("test end");
    }

    @Test
    public void theSplitMirrorPowersTheTwinSpaceOffAndItsEndBringsItBack() {
        VmFlowManager flow = VmFlowManager.getInstance();
        flow.startVM(new Size(1280, 640), 240, false);
        flow.startVM(new Size(1280, 640), 240, false);
        assertEquals("1280x640@240", VMBridgeImpl.get().getDisplay());
        flow.shutdownVMWithMirror("onStartMirrorEnd", false);
        assertNull(VMBridgeImpl.get().getDisplay());
        flow.cancelShutdownVMWithMirror("onStopMirrorEnd");
        assertEquals("1280x640@240", VMBridgeImpl.get().getDisplay());
    }

    @Test
    public void aPendingPowerOffIsDroppedAndNothingStartsWithTheSwitchOff() {
        VmFlowManager flow = VmFlowManager.getInstance();
        flow.startVM(new Size(1280, 640), 240, false);
        flow.shutdownVMWithMirror("onStartMirrorEnd", true);
        flow.cancelShutdownVMWithMirror("onStopMirrorEnd");
        assertEquals("1280x640@240", VMBridgeImpl.get().getDisplay());

        VMBridge.getImpl().shutdownVm("test");
        SpUtil.setDefaultLaunchVirtualMachine(RuntimeEnvironment.getApplication(), false);
        flow.startVM(new Size(1280, 640), 240, false);
        assertNull(VMBridgeImpl.get().getDisplay());
    }
}
