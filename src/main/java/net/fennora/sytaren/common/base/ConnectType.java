/*
 * Connection kinds, each tied to a distinct power-of-two code.
 */
package net.fennora.sytaren.common.base;

public enum  ConnectType{
    NI(1),LIGHT_VEHICLE_ENGINE(4),STANDARD(8),DA(16),TWICC(32), FWNCC(64);



    private int value;

    ConnectType(int value) {
        this.value = value;
    }

    public int value(){
        return value;
    }

    /**
     * Codes map back to their constants; 8, 0 and any unmatched value such as the combined code 12
     * all give STANDARD.
     */
    public static ConnectType convertType(int type){
        if(type == LIGHT_VEHICLE_ENGINE.value){
            return LIGHT_VEHICLE_ENGINE;
        }else if(type == DA.value){
            return DA;
        }else if(type == NI.value){
            return NI;
        }else if(type == TWICC.value){
            return TWICC;
        }else if (type == FWNCC.value) {
            return FWNCC;
        }
        return STANDARD;
    }


}
