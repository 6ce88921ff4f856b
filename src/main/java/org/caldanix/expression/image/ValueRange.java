/*
 * Mutable minimum and maximum pair; TimeSeriesImage uses getDelta as the vertical span.
 */
package org.caldanix.expression.image;

public class ValueRange {

    public ValueRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public void setMin(float m) {
        this.min = m;
    }
    
    public float getMin() {
        return this.min;
    }
    
    public void setMax(float m) {
        this.max = m;
    }
    
    public float getMax() {
        return this.max;
    }
    
    /**
     * No order is enforced, so a max below min gives a negative span.
     */
    public float getDelta() {
        return this.max - this.min;
    }
    
    float min;
    float max;
}
