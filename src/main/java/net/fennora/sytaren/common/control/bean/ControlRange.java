package net.fennora.sytaren.common.control.bean;

/**
 * The continuous range of a property: min to max in steps.
 */
public class ControlRange {
    public double max;
    public double min;
    public double step;

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getStep() {
        return step;
    }

    public void setStep(double step) {
        this.step = step;
    }
}
