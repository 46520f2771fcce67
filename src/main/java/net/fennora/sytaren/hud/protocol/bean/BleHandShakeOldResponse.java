/*
 * Older handshake reply form that holds a function mask, a model id, nested program info (model
 * id, serial and password) and an SDK value. supportBuildNet reads bit 0x02 of the mask.
 */
package net.fennora.sytaren.hud.protocol.bean;

public class BleHandShakeOldResponse extends BleHandShakeResponse{
    public int version;
    public int supportFunction;
    public String modelid;
    public ProgramInfo hudProgramInfo;
    public int blesdk;

    public BleHandShakeOldResponse(int version) {
        super(version);
    }

    public int getSupportFunction() {
        return supportFunction;
    }

    public void setSupportFunction(int supportFunction) {
        this.supportFunction = supportFunction;
    }

    /**
     * A mask of 0x03 returns true and a mask of 0x01 returns false. Only bit 0x02 matters.
     */
    public boolean supportBuildNet(){
        return (supportFunction & 0x02) == 0x02;
    }

    public String getModelid() {
        return modelid;
    }

    public void setModelid(String modelid) {
        this.modelid = modelid;
    }

    public int getBlesdk() {
        return blesdk;
    }

    public void setBlesdk(int blesdk) {
        this.blesdk = blesdk;
    }

    /**
     * A non-static inner class, so each ProgramInfo is tied to an enclosing
     * BleHandShakeOldResponse instance and is created through it.
     */
    public class ProgramInfo {
        public String modelid;
        public String sn;
        public String pwd;

        @Override
        public String toString() {
            return "modelid='" + modelid + '\'' +
                    ", sn='" + sn + '\'' +
                    ", pwd='" + pwd + '\'';
        }
    }
}
