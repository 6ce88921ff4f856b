package org.caldanix.expression.image;

/**
 * A time series image with its cells labelled along the top, as TimeSeriesImage draws it.
 */
public class LabeledTimeSeriesImage extends TimeSeriesImage {

}
