package org.caldanix.views.onsetmodel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.caldanix.beans.EmbryoCell;
import org.caldanix.expression.AverageExpTimeSeries;
import org.caldanix.expression.CellDataTimeSeries;
import org.caldanix.expression.ExpressionOnset;
import org.caldanix.expression.OnsetExpTimeSeries;
import org.caldanix.expression.RegressionResult;
import org.caldanix.expression.image.OnsetTimeSeriesImage;
import org.caldanix.expression.image.ValueRange;

/**
 * Shows an OnsetTimeSeriesImage of one OnsetExpTimeSeries and lets the user set or clear the
 * expression onset by clicking. A plain left click turns the x position into a series index, sets
 * the onset there, fits a regression on the cell's average expression from that index and fills in
 * the onset's fields; a right click or Ctrl-left click clears it. Every click that is not declined
 * then repaints the parent OnsetsScroll and notifies listeners. The panel registers itself on its
 * series so that series changes repaint it, and setDim or setDimension must run before the first
 * left click, because the index mapping divides by dim.width.
 */
public class EditOnsetPanel extends JPanel implements ChangeListener{
    ArrayList<ChangeListener> listeners = new ArrayList<>();
    OnsetsScroll parent;
    /**
     * Records the last plain left-click point, from which the onset index is computed.
     */
    Point mPressed;
    OnsetExpTimeSeries timeSeries;
    Dimension dim;
    OnsetTimeSeriesImage image;
    /**
     * Stored as the method of each onset this panel creates.
     */
    String user;
    
    public EditOnsetPanel(OnsetsScroll par,OnsetExpTimeSeries ts, String us){
        super();
        parent = par;
        user = us;
        image = new OnsetTimeSeriesImage();
        setTimeSeries(ts);
        addMouseListener( new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                ChangeEvent event = new ChangeEvent(e);
                int button = e.getButton();
                int mask = e.getModifiersEx();
                CellDataTimeSeries cdts = null;
                // A mask of 0 means no modifier keys or other buttons were held; for example,
                // Shift-left matches neither branch, but the parent still repaints and listeners
                // are still notified.
                if (button==MouseEvent.BUTTON1 && mask==0) {
                    System.out.printf("Button 1: %d\n",mask);
                    mPressed = e.getPoint();
                    ExpressionOnset onset = new ExpressionOnset();
                    int sz = timeSeries.size();
                    // The click's share of the width, scaled to the series length and truncated:
                    // sz 40, x 150, width 300 gives 40*150/300 = 20.
                    int on = (int) ((float) sz * mPressed.x / dim.width);
                    onset.setOnset(on);
                    onset.setMethod(user);
                    ExpressionOnset currentOnset = timeSeries.getOnset();
                    // Moving an existing onset to a cell for which hasChild holds shows the leaves
                    // from getLeavesExcept and asks for confirmation first.
                    if (currentOnset!=null) {
                        EmbryoCell oldOnsetCell = timeSeries.getCellByIndex(currentOnset.getOnset());
                        EmbryoCell newOnsetCell = timeSeries.getCellByIndex(on);
                        if (oldOnsetCell.hasChild(newOnsetCell.getName())) {
                            ArrayList<EmbryoCell> leaves = oldOnsetCell.getLeavesExcept(newOnsetCell);
                            StringBuilder builder = new StringBuilder();
                            builder.append("This change removes the onset for the following leaves:\n");
                            for(EmbryoCell cell : leaves){
                                builder.append(cell.getName());
                                builder.append("\n");
                            }
                            builder.append("Do you want to proceed with the change?\n");
                            int response = JOptionPane.showConfirmDialog(null, builder.toString(), "Confirm Change of Expression Onset",
                                    JOptionPane.YES_NO_OPTION);
                            // Only an explicit No cancels, and it also skips the parent repaint
                            // and listener notification; closing the dialog lets the change go
                            // ahead.
                            if (response==JOptionPane.NO_OPTION) {
                                return;
                            }
                        }
                    }
                    // The cell of the returned series supplies the regression input and the type,
                    // cell name and series stored on the onset.
                    cdts = timeSeries.setOnset(onset);
                    AverageExpTimeSeries avg = AverageExpTimeSeries.factory(cdts.getCell());
                    // The base and slope of the regression at the onset index are saved on the
                    // onset.
                    RegressionResult res = avg.doRegression(on,true);
                    onset.setBase(res.getBase());
                    onset.setSlope(res.getSlope());
                    onset.setType(cdts.getCell().getType());
                    // An onset set by hand is given full confidence.
                    onset.setConfidence(1.0);
                    onset.setCell(cdts.getCell().getName());
                    onset.setLeaf(timeSeries.getLastLabel());
                    onset.setSeries(cdts.getCell().fromSeries());
                    try {
                        // If toSulston fails, the error is printed and the onset is kept without a
                        // Sulston value.
                        onset.setSulston(cdts.getCell().toSulston(on));
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    e.getComponent().repaint();
                }else{
                    if (button == MouseEvent.BUTTON3 || (button==MouseEvent.BUTTON1 && mask==MouseEvent.CTRL_DOWN_MASK)) {
                        System.out.printf("Button 3: %d\n", mask);
                        // Passing null clears the onset of the series.
                        cdts = timeSeries.setOnset(null);
                    }
                }
                // Reached by all clicks except a declined confirmation, including clicks that
                // changed nothing.
                parent.invalidate();
                parent.repaint();
                // inform listeners
                for (ChangeListener listen : listeners) {
                    // The event's source is the MouseEvent, not this panel.
                    listen.stateChanged(event);
                }
            }
        });
    }
    
    @Override
    public void paint(Graphics graphics){
        super.paint(graphics);
        if (timeSeries==null) {
            return;
        }
        
        Graphics2D graphics2D = (Graphics2D) graphics;
        Color save = graphics2D.getColor();
        // The whole panel is cleared to the background first because the image can be smaller than
        // the panel; setDimension, for example, makes the panel 30 pixels taller than the image.
        graphics2D.setColor(graphics2D.getBackground());
        Dimension d = getSize();
        graphics2D.fillRect(0, 0, d.width, d.height);
        graphics2D.setColor(save);
        graphics2D.drawImage(image.getImage(), new AffineTransformOp(new AffineTransform(),AffineTransformOp.TYPE_NEAREST_NEIGHBOR), 0, 0);
    }
    
    /**
     * Called from the constructor, and being final, it cannot be overridden to change that setup.
     * It also registers this panel as a listener on each series passed in.
     */
    public final void setTimeSeries(OnsetExpTimeSeries ts){
        timeSeries = ts;
        image.setTimeseries(ts);
        ts.addListener(this);
        invalidate();
        repaint();
    }
    
    /**
     * Unlike setDimension, the preferred size equals the image size exactly and the new size is
     * returned, with no repaint.
     */
    public Dimension setDim(int w, int h){
        dim = new Dimension(w,h);
        image.setDimension(dim);
        setPreferredSize(dim);
        invalidate();
        return dim;
    }
    
    public void setYScale(ValueRange r){
        image.setYScale(r);
        invalidate();
        repaint();
    }
    
    public void addListener(ChangeListener listen){
        listeners.add(listen);
    }
    /**
     * Does the same work as setYScale.
     */
    public void setScale(ValueRange range){
        image.setYScale(range);
        invalidate();
        repaint();
    }
    public void setDimension(Dimension dim){
        this.dim = dim;
        image.setDimension(dim);
        // The panel is 30 pixels taller than the image; no invalidate or repaint follows here.
        setPreferredSize(new Dimension(dim.width,dim.height+30));
    }
    public OnsetTimeSeriesImage getImage(){
        return image;
    }
    @Override
    public void stateChanged(ChangeEvent e){
        invalidate();
        repaint();
    }
}
