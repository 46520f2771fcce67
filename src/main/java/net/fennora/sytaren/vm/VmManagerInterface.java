package net.fennora.sytaren.vm;

import net.fennora.sytaren.bridge.VMBridge;

/**
 * What the twin space (VM) offers the car screens: launching its apps and driving its music.
 */
public interface VmManagerInterface {

    void addMusicInfoStatusCallback(VMBridge.VmMusicInfoStatusCallback callback);

    void removeMusicInfoStatusCallback(VMBridge.VmMusicInfoStatusCallback callback);

    void launchApp(String packageName);

    void mediaDispatch(String action);
}
