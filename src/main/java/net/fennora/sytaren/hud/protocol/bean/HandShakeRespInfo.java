/*
 * Handshake reply holding a version, a function mask and nested program info (model id, serial and
 * password). toString prints all of it, shows null when the program info is absent, and labels the
 * object HandShakeReqInfo.
 */
package net.fennora.sytaren.hud.protocol.bean;

public class HandShakeRespInfo {
    public int version;
    public int supportFunction;
    public ProgramInfo hudProgramInfo;


    public int getSupportFunction() {
        return supportFunction;
    }

    @Override
    public String toString() {
        return "HandShakeReqInfo{" +
                "version=" + version +
                ", supportFunction=" + supportFunction +
                ", hudProgramInfo {" + (hudProgramInfo != null ? hudProgramInfo.toString() : null) + "}" +
                '}';
    }

    /**
     * A non-static inner class, so each ProgramInfo belongs to an enclosing HandShakeRespInfo
     * instance.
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
