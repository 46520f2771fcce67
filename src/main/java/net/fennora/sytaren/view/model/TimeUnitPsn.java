/*
 * Time units whose value holds a lowercase code, for example YEAR gives "year".
 */
package net.fennora.sytaren.view.model;

public enum TimeUnitPsn {
    /**
     * 时间单位
     */
    MONTH("month"),
    DAY("day"),
    YEAR("year");
    public String value;
    TimeUnitPsn(String time){
        this.value = time;
    }
}
