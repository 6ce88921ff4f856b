/*
 * A tree image that draws cells with OnsetLineImage, overlays an OnsetScaleImage annotation, and
 * ignores setScale.
 */
package org.caldanix.expression.image;

public class OnsetTreeImage extends TreeImage {

    public OnsetTreeImage() {
        super();
        this.cellLineImage = new OnsetLineImage();
        OnsetScaleImage scaleImage = new OnsetScaleImage();
        this.addAnnotation(scaleImage);
    }
    
    @Override
    public void setScale(int min, int max) {
    }

}
