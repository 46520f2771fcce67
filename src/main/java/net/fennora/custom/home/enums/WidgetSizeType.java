/*
 * Lists six widget size constants, from S1_1 to S3_6, with no data.
 */
package net.fennora.custom.home.enums;

public enum WidgetSizeType {
    S1_1,
    S2_1,
    S3_1,
    S3_2,
    S3_3,
    S3_6
}
