package net.fennora.sytaren.mirror.vm;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.bridge.VMBridgeInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** For the tests: a twin-space engine behind VMBridge that records what it is asked. */
public class FakeTwinSpace {
    public final List<String> calls = new ArrayList<>();
    public boolean running;
    public int romVersion = 1;

    @SuppressWarnings("unchecked")
    public void install() throws Exception {
        set((VMBridgeInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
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
                            calls.add("start " + args[0] + "x" + args[1] + "@" + args[2]);
                            running = true;
                            return true;
                        case "setVmLimitWhiteList":
                        case "setVmLimitBlackList":
                            calls.add(method.getName() + " " + names((List<VMBridge.VmAppLimitInfo>) args[0]));
                            return true;
                        case "launchApp":
                            calls.add("launch " + args[0]);
                            return null;
                        case "shutdownVm":
                            calls.add("shutdown");
                            running = false;
                            return null;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
    }

    private static String names(List<VMBridge.VmAppLimitInfo> list) {
        List<String> names = new ArrayList<>();
        if (list != null) {
            for (VMBridge.VmAppLimitInfo info : list) {
                names.add(info.packageName);
            }
        }
        return names.toString();
    }

    public static void remove() throws Exception {
        set(null);
    }

    private static void set(VMBridgeInterface engine) throws Exception {
        Field impl = VMBridge.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        impl.set(VMBridge.getImpl(), engine);
    }
}
