package net.fennora.sytaren.common.bluetoothpair;

/**
 * The car's Bluetooth as the car reports it over the link: its name, MAC address and pairing PIN.
 * Empty until the car has told them.
 */
public class EcBlueToothDevice {

    private String mac;
    private String name;
    private String pin;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
