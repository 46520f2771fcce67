package net.fennora.sytaren.mirror.vm;

import static org.junit.Assert.assertEquals;

import android.util.Size;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.bridge.VMBridgeInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** VM twin space: it starts at the car's size, and the split mirror powers it off and back on. */
@RunWith(RobolectricTestRunner.class)
public class VmFlowTest {

    /** What the twin-space engine was asked, and its state. */
    private final List<String> engineCalls = new ArrayList<>();
    private boolean running;
    private int romVersion = 1;

    @Before
    public void setUp() throws Exception {
        VMBridgeInterface engine = (VMBridgeInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VMBridgeInterface.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "supportVM":
                        case "enableVm":
                            return true;
                        case "isRunning":
                            return running;
                        case "getInstalledRomVersionCode":
                            return romVersion;
                        case "startVm":
                            engineCalls.add("start " + args[0] + "x" + args[1] + "@" + args[2]);
                            running = true;
                            return true;
                        case "shutdownVm":
                            engineCalls.add("shutdown");
                            running = false;
                            return null;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        setEngine(engine);
    }

    @After
    public void tearDown() throws Exception {
        setEngine(null);
    }

    private static void setEngine(VMBridgeInterface engine) throws Exception {
        Field impl = VMBridge.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        impl.set(VMBridge.getImpl(), engine);
    }

    @Test
    public void theSplitMirrorPowersTheTwinSpaceOffAndItsEndBringsItBack() {
        VmFlowManager flow = VmFlowManager.getInstance();
        flow.startVM(new Size(1280, 640), 240, false);
        flow.startVM(new Size(1280, 640), 240, false);
        flow.shutdownVMWithMirror("onStartMirrorEnd", false);
        flow.cancelShutdownVMWithMirror("onStopMirrorEnd");
        assertEquals(List.of("start 1280x640@240", "shutdown", "start 1280x640@240"), engineCalls);
    }

    @Test
    public void aPendingPowerOffIsDroppedAndNothingStartsWithoutARom() {
        VmFlowManager flow = VmFlowManager.getInstance();
        running = true;
        flow.shutdownVMWithMirror("onStartMirrorEnd", true);
        flow.cancelShutdownVMWithMirror("onStopMirrorEnd");
        assertEquals(List.of(), engineCalls);

        running = false;
        romVersion = 0;
        flow.startVM(new Size(1280, 640), 240, false);
        assertEquals(List.of(), engineCalls);
    }
}
