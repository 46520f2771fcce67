/*
 * A single shared forwarder to a VmManagerInterface installed through setVmManagerInterface. Every
 * interface method first calls isEmpty. With no delegate, it logs an error and returns, so calls
 * made before installation are dropped rather than queued; otherwise the argument passes straight
 * to the delegate.
 */
package net.fennora.sytaren.vm;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.utils.L;

public class VmManagerHelper implements  VmManagerInterface{
    public VmManagerInterface vmManagerInterface;

    private  VmManagerHelper(){
    }

    /**
     * The holder's static field is built when the holder class is first initialized, which the JVM
     * does once, on the first getInstance call.
     */
    public static class InstanceHolder {
        public final static VmManagerHelper INSTANCE = new VmManagerHelper();
        public static VmManagerHelper getInstance() {
            return INSTANCE;
        }
    }

    public static VmManagerHelper getInstance(){
        return  InstanceHolder.getInstance();
    }

    public final boolean isEmpty() {
        if (null == vmManagerInterface) {
            L.e("VmManagerHelper", "isEmpty: vmManagerInterface = NULL");
            return true;
        }
        return false;
    }
    /**
     * Passing null puts the helper back into the state where every call is dropped.
     */
    public void setVmManagerInterface(VmManagerInterface vmManagerInterface) {
        this.vmManagerInterface = vmManagerInterface;
    }

    @Override
    public void addMusicInfoStatusCallback(VMBridge.VmMusicInfoStatusCallback callback) {
        if(isEmpty()){
            return;
        }
        vmManagerInterface.addMusicInfoStatusCallback(callback);
    }

    @Override
    public void launchApp(String packageName) {
        if(isEmpty()){
            return;
        }
        vmManagerInterface.launchApp(packageName);
    }

    @Override
    public void mediaDispatch(String action) {
        if(isEmpty()){
            return;
        }
        vmManagerInterface.mediaDispatch(action);
    }

    @Override
    public void removeMusicInfoStatusCallback(VMBridge.VmMusicInfoStatusCallback callback) {
        if(isEmpty()){
            return;
        }
        vmManagerInterface.removeMusicInfoStatusCallback(callback);
    }
}
