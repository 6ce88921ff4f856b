/*
 * Declares a class whose only member is a no-argument constructor that does nothing.
 */
package org.caldanix.facebeans;

public class TimeSeries {
    
    public TimeSeries() {
    }
}
