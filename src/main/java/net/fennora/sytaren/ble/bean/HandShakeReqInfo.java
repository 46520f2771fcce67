/*
 * Carries a version number, a supported-function value and an optional nested program record
 * (modelid, sn, pwd). toString wraps that record in braces and prints null inside them when it is
 * absent.
 */
package net.fennora.sytaren.ble.bean;

public class HandShakeReqInfo {
    public int version;
    public int supportFunction;
    public ProgramInfo hudProgramInfo;

    @Override
    public String toString() {
        return "HandShakeReqInfo{" +
                "version=" + version +
                ", supportFunction=" + supportFunction +
                ", hudProgramInfo {" + (hudProgramInfo != null ? hudProgramInfo.toString() : null) + "}" +
                '}';
    }

    /**
     * Non-static inner class tied to an enclosing instance; its toString leaves out braces because
     * the outer toString adds them.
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
