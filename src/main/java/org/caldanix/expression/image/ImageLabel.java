/*
 * Holds a series key, a point index within that series, and the mouse event that produced them;
 * used for hit-test results and chart labels.
 */
package org.caldanix.expression.image;

import java.awt.event.MouseEvent;

public class ImageLabel {

    public ImageLabel(String text, int index, MouseEvent event) {
        this.text = text;
        this.index = index;
        this.event = event;
    }

    public MouseEvent getEvent() {
        return this.event;
    }

    public String getText() {
        return this.text;
    }
    String text;
    int index;
    MouseEvent event;
}
