/*
 * Expression value at a time point paired with the number of cells it was accumulated from; the
 * expression accessors map onto the inherited value.
 */
package org.caldanix.beans;

public class CummulativeExpression extends Expression {
    int cellCount;
    
    public CummulativeExpression(double time, int count, double exp) {
        // The superclass takes the expression first and the time second, the reverse of this
        // constructor's order.
        super(exp, time);
        cellCount = count;
    }
    
    public int getCellCount() {
        return cellCount;
    }
    
    public double getExpression() {
        return getValue();
    }
    
    public void setExpression(double e) {
        setValue(e);
    }
}
