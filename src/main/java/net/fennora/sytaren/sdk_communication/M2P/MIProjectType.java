/*
 * Maps integer project-type codes to enum constants; convert accepts only the codes 0 to 3 and
 * throws IllegalArgumentException for anything else.
 */
package net.fennora.sytaren.sdk_communication.M2P;

public enum MIProjectType {
    UNKNOWN(-1), // 未识别
    MI_PROJECT_TYPE_MOTOR(0),   // 摩托车
    MI_PROJECT_TYPE_MOTOR_ELEC(1),  // 电动车
    MI_PROJECT_TYPE_AUTO(2),    // 汽车
    MI_PROJECT_TYPE_AUTO_ELEC(3);   // 电动汽车
    private final int type;

    MIProjectType(int type) {
        this.type = type;
    }

    /**
     * Compares the code against each constant's stored value in turn. UNKNOWN is never returned,
     * so -1 throws like any unmapped code: convert(2) gives MI_PROJECT_TYPE_AUTO, while
     * convert(-1) throws.
     */
    public static MIProjectType convert(int type) throws IllegalArgumentException{
        if(type == MI_PROJECT_TYPE_MOTOR.type) {
            return MI_PROJECT_TYPE_MOTOR;
        } else if(type == MI_PROJECT_TYPE_MOTOR_ELEC.type) {
            return MI_PROJECT_TYPE_MOTOR_ELEC;
        } else if(type == MI_PROJECT_TYPE_AUTO.type) {
            return MI_PROJECT_TYPE_AUTO;
        } else if(type == MI_PROJECT_TYPE_AUTO_ELEC.type) {
            return MI_PROJECT_TYPE_AUTO_ELEC;
        } else {
            throw new IllegalArgumentException(" not valid project_type:" + type);
        }
    }
}
