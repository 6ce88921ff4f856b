/*
 * Keeps a time series image's onset annotation in step with its series. Setting the series shows
 * its current onset under the key Onset and registers this image as a listener. Each change event
 * re-reads the onset and replaces that annotation for the next draw.
 */
package org.caldanix.expression.image;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.caldanix.expression.ExpressionOnset;
import org.caldanix.expression.OnsetExpTimeSeries;

public class OnsetTimeSeriesImage extends LabeledTimeSeriesImage implements ChangeListener {

    public void setTimeseries(OnsetExpTimeSeries ts) {
        super.setTimeseries(ts);
        this.setAnnotation("Onset", ts.getOnset());
        ts.addListener(this);
    }
    
    @Override
    public OnsetExpTimeSeries getTimeseries() {
        return (OnsetExpTimeSeries)super.getTimeseries();
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        ExpressionOnset onset = this.getTimeseries().getOnset();
        this.setAnnotation("Onset", onset);
    }
}
