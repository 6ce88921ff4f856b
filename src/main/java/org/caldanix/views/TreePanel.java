package org.caldanix.views;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.expression.image.CompositeTreeImage;
import org.caldanix.expression.image.ExpressionTreeImage;

/**
 * Draws a CompositeTreeImage made with ExpressionTreeImage and turns mouse clicks on it into
 * change events. A click is mapped by the image to a leaf name, and when one is found each
 * registered listener receives a ChangeEvent whose source is that name. The panel also listens for
 * changes itself and redraws on each one, while setScale and setDimension pass new settings to the
 * image before redrawing.
 */
public class TreePanel extends JPanel implements ChangeListener{
    
    Dimension dim;
    CompositeTreeImage image;
    ArrayList<ChangeListener> listeners;
    
    public TreePanel(){
        super();
        listeners = new ArrayList<>();
        image = new CompositeTreeImage(ExpressionTreeImage.class);
        addMouseListener(new MouseInputAdapter(){
            @Override
            public void mouseClicked(MouseEvent e){
                String leaf = image.getLeafAt(e.getX(), e.getY());
                // A null result means no leaf lies under the click, so no event is sent.
                if (leaf==null) {
                    return;
                }
                for(ChangeListener listen : listeners){
                    // The event source is the leaf name String, not this panel, so listeners read
                    // the clicked leaf from getSource.
                    listen.stateChanged(new ChangeEvent(leaf));
                }
            }
        });
    }
    
    public void useEmbryo(SeriesEmbryo emb){
        // No repaint happens here; the new series shows on the next setScale, setDimension,
        // stateChanged or system paint.
        image.useSeries(emb);
    }
    
    public void setScale(int min, int max){
        image.setScale(min, max);
        invalidate();
        repaint();
    }
    
    @Override
    public void stateChanged(ChangeEvent e){
        invalidate();
        repaint();
    }
    
    public final void setDimension(Dimension d){
        image.setDimension(d);
        // The preferred size matches the image size so that a surrounding layout or scroll pane
        // fits the whole image.
        setPreferredSize(d);
        invalidate();
        repaint();
    }
    
    @Override
    public void paint(Graphics g){
        super.paint(g);
        Graphics2D g2d = (Graphics2D) g;
        // An identity transform with nearest-neighbour filtering draws the image at the origin
        // unscaled and without smoothing.
        g2d.drawImage(image.getImage(), new AffineTransformOp(new AffineTransform(),AffineTransformOp.TYPE_NEAREST_NEIGHBOR), 0, 0);
 
    }
    
    public void addListener(ChangeListener listen){
        // Listeners are called in the order they were added; one added twice is called twice.
        listeners.add(listen);
    }

}
