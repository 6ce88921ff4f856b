/*
 * Pairs an expression value with its time; the value can be changed later, but the time is fixed
 * when the object is built.
 */
package org.caldanix.beans;

/**
 * An expression value at a time
 */
public class Expression {
    double value;
    double time;

    public Expression(double value, double time) {
        this.value = value;
        this.time = time;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getTime() {
        return time;
    }
}
