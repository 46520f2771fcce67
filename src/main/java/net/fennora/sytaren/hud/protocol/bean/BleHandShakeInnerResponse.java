/*
 * Handshake reply that adds a function mask, channel, SDK, wpn, flavor and car brand, model and
 * config to BleHandShakeResponse. The superclass supplies the uuid and pwd fields that toString
 * prints. The two isSupport checks read bits 0x04 and 0x08 of supportFunction. Until
 * setSupportFunction is called, the mask stays 0 and both checks return false.
 */
package net.fennora.sytaren.hud.protocol.bean;

public class BleHandShakeInnerResponse extends BleHandShakeResponse {
    public int supportFunction;
    public int channel;
    public int blesdk;
    public int wpn;
    public String flavor;

    public String carBrand;
    public String carModel;
    public String carConfig;

    /**
     * The version goes to the superclass constructor; this class keeps no field for it.
     */
    public BleHandShakeInnerResponse(int version) {
        super(version);
    }

    public int getChannel() {
        return channel;
    }


    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setSupportFunction(int supportFunction) {
        this.supportFunction = supportFunction;
    }

    public int getBlesdk() {
        return blesdk;
    }

    public void setBlesdk(int blesdk) {
        this.blesdk = blesdk;
    }

    public int getWpn() {
        return wpn;
    }

    public void setWpn(int wpn) {
        this.wpn = wpn;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarConfig() {
        return carConfig;
    }

    public void setCarConfig(String carConfig) {
        this.carConfig = carConfig;
    }


    /**
     * Example: a mask of 0x0C sets both 0x04 and 0x08, so this check and isSupportFunctionAppIp
     * are both true. A mask of 0x04 alone makes only this one true.
     */
    public boolean isSupportAppPreOpenAp() {
        return (supportFunction & 0x04) == 0x04;
    }

    /**
     * Independent of bit 0x04. A mask of 0x08 returns true here, while isSupportAppPreOpenAp
     * returns false.
     */
    public boolean isSupportFunctionAppIp() {
        return (supportFunction & 0x08) == 0x08;
    }

    @Override
    public String toString() {
        return "BleHandShakeInnerResponse{" +
                "channel=" + channel +
                ", supportFunction=" + supportFunction +
                ", blesdk=" + blesdk +
                ", wpn=" + wpn +
                ", flavor='" + flavor + '\'' +
                ", carBrand='" + carBrand + '\'' +
                ", carModel='" + carModel + '\'' +
                ", carConfig='" + carConfig + '\'' +
                ", uuid='" + uuid + '\'' +
                ", pwd='" + pwd + '\'' +
                '}';
    }
}
