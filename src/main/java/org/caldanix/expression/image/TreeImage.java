/*
 * Draws an embryo lineage tree from left to right in an ARGB image. Each cell is a horizontal line
 * as long as its lifetime, drawn by a pluggable CellLineImage, and each division splits the
 * vertical band between the two children in proportion to their leaf counts. While drawing, it
 * records the bounding box of every cell line and leaf name, which the lookup methods use to turn
 * mouse positions into cell names, leaf names and times. Callers set a dimension, a root and a
 * line image, then call getImage before any lookup.
 */
package org.caldanix.expression.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.caldanix.beans.EmbryoCell;
import org.caldanix.imaging.binarytree.AnnotationImage;

public abstract class TreeImage {
    
    public BufferedImage getImage() {  
        
        this.image = new BufferedImage(this.dim.width, this.dim.height, BufferedImage.TYPE_INT_ARGB);
        
        // 100 pixels are kept free on the right for leaf names.
        int treeWidth = this.dim.width - 100;
        
        g2 = image.createGraphics();
        g2.setBackground(Color.WHITE);
        g2.clearRect(0, 0, this.dim.width, this.dim.height);
        
        // Pixels per time unit up to the latest end time; maxEndTime 400 on a 500-pixel tree width
        // gives 1.25.
        this.maxTime = this.root.maxEndTime();
        this.timeScale = (float)treeWidth / this.maxTime;
        
        // The root starts at its own start time on the axis and gets the full height less 10
        // pixels, which are left for the time labels. g2 must be set above, because drawCell draws
        // through that field.
        this.drawCell(this.root, this.root.getStartTime() * this.timeScale, 0, this.dim.width, this.dim.height-10);
        
        // Time ticks every 25 units below the tree, plus the exact maximum at its own position.
        for (int t=0; t<this.maxTime; t+=25) {
            float p = t * this.timeScale;
            g2.setColor(Color.BLACK);
            g2.drawString(Integer.toString(t), p, this.dim.height);
        }
        
        g2.drawString(Integer.toString(this.maxTime), this.maxTime * this.timeScale, this.dim.height);

        // Annotations are drawn last, over the tree.
        for (AnnotationImage annotation : this.annotations) {
            annotation.drawAnnotation(g2);
        }
        
        return this.image;
    }
    
    /**
     * Lays out a cell in the band from y0 to y1, starting at x0, and recurses into its children.
     * Returns the line's y so the parent can draw the connector; x1 is passed down unchanged.
     */
    private float drawCell(EmbryoCell cell, float x0, float y0, float x1, float y1) {
        float dy = y1 - y0;
        Stroke save = g2.getStroke();
        BasicStroke wide = new BasicStroke(3);
        
        int startTime = cell.getStartTime();
        // The lifetime counts both end points: start 10, end 29 and timeScale 2 give 20 units, a
        // 40-pixel line.
        float time = cell.getEndTime() - startTime + 1;
        float xs = x0;
        float xe = xs + time * this.timeScale;
        float y = y0  + dy/2;
        Color col = this.cellLineImage.drawHorizontal(cell, xs, xe, y, g2);
        // Read right after drawHorizontal so the rectangle belongs to this cell. It is stored by
        // cell name, replacing any earlier entry.
        this.lineLocs.put(cell.getName(), this.cellLineImage.getBoundingRectangle());
        
        int n = cell.getChildCount();
        // A cell with children is taken to have exactly two, at indexes 0 and 1.
        if (n > 0) {
            EmbryoCell childUp = (EmbryoCell)cell.getChildAt(0);
            EmbryoCell childDn = (EmbryoCell)cell.getChildAt(1);
            float leavesUp = childUp.getLeafCount();
            float leavesDn = childDn.getLeafCount();
            
            // The band splits by leaf share: 3 leaves up, 1 down and a 400-pixel band put ym 300
            // below y0.
            float ym = y0 + dy * (leavesUp / (leavesUp + leavesDn));
                        
            float upMid = this.drawCell(childUp, xe, y0, x1, ym);
            g2.setStroke(wide);
            g2.setColor(col);
            // Each connector runs from the split point to the child's line, 3 pixels wide in the
            // parent's returned color. The stroke is restored afterwards so lines drawn later use
            // the original stroke.
            g2.draw(new Line2D.Float(xe, ym, xe, upMid));
            g2.setStroke(save);
            
            float dnMid = this.drawCell(childDn, xe, ym, x1, y1);
            g2.setColor(col);
            g2.setStroke(wide);
            g2.draw(new Line2D.Float(xe, ym, xe, dnMid));
            
            g2.setStroke(save);
            
        } else {
            g2.setColor(Color.BLACK);
            g2.drawString(cell.getName(), xe, y);     
            // String bounds are relative to the text baseline, so they are moved to the drawing
            // point for hit tests.
            Rectangle2D r = g2.getFont().getStringBounds(cell.getName(), g2.getFontRenderContext());
            r.setRect(r.getX() + xe, r.getY() + y, r.getWidth(), r.getHeight());
            this.leafLocs.put(cell.getName(), r);
        }
        
        return y;
    }
    
    public String getLeafAt(int x, int y) {
        
        for (String leaf : this.leafLocs.keySet()) {
            Rectangle2D rect = this.leafLocs.get(leaf);
            if (rect.contains(x, y)) {
                return leaf;
            }
        }
        return null;
    }
    
    public String getCellAt(int x, int y) {
        for (String cell : this.lineLocs.keySet()) {
            Rectangle2D rect = this.lineLocs.get(cell);
            if (rect.contains(x, y)) {
                return cell;
            }
        }
        
        return null;
    }
    
    /**
     * A line containing the point wins at once. Otherwise, among lines whose x span covers x, it
     * picks the one whose top or bottom edge is nearest; if there are none, it falls back to the
     * nearest leaf name by y.
     */
    public String getClosestCellTo(int x, int y) {
        String closest = null;
        double dist = Double.MAX_VALUE;
        for (String cell : this.lineLocs.keySet()) {
            Rectangle2D rect = this.lineLocs.get(cell);
            if (rect.contains(x, y)) {
                closest = cell;
                break;
            } else if (rect.getMinX() <= x && x <= rect.getMaxX()) {
                double d = Math.min(Math.abs(rect.getMaxY()-y), Math.abs(rect.getMinY()-y));
                if (d < dist) {
                    closest = cell;
                    dist = d;
                }
            }
        }
        if (closest == null) {
            closest = this.getClosestLeaf(y);
        }
        return closest;
    }

    /**
     * Measures only the vertical distance to each name's top or bottom edge. Returns null when no
     * leaves were drawn.
     */
    public String getClosestLeaf(int y) {
        String closest = null;
        double dist = Double.MAX_VALUE;
        
        for (String cell : this.leafLocs.keySet()) {
            Rectangle2D rect = this.leafLocs.get(cell);
            double d = Math.min(Math.abs(rect.getMaxY()-y), Math.abs(rect.getMinY()-y));
            if (d < dist) {
                closest = cell;
                dist = d;
            }
        }
        return closest;
    }
    
    /**
     * Inverse of the time scale, truncated: x 101 at scale 2 gives time 50.
     */
    public int getTimeAt(int x) {
        return (int)(x / this.timeScale);
    }
    
    public void setDimension(Dimension d) {
        this.dim = d;
    }
    
    public void setRoot(EmbryoCell r) {
        this.root = r;
    }
    
    public void setLineImage(CellLineImage lineImage) {
        this.cellLineImage = lineImage;
    }

    public void addAnnotation(AnnotationImage annotation) {
        this.annotations.add(annotation);
    }
    
    /**
     * Returns the topmost leaf name. Because leafLocs is sorted by name, a tie goes to the
     * alphabetically first name.
     */
    public String getFirstLeaf() {
        double yMin = Double.MAX_VALUE;
        String first = null;
        for (String leaf : this.leafLocs.keySet()) {
            Rectangle2D rect = this.leafLocs.get(leaf);
            if (rect.getY() < yMin) {
                yMin = rect.getY();
                first = leaf;
            }
        }
        return first;
    }

    public abstract void setScale(int min, int max);
    
    /**
     * Hit-test boxes filled by drawCell. Entries are replaced by name on each draw and never
     * cleared.
     */
    TreeMap<String, Rectangle2D> leafLocs = new TreeMap<String, Rectangle2D>();
    HashMap<String, Rectangle2D> lineLocs = new HashMap<String, Rectangle2D>();

    /**
     * Graphics of the current image, shared by getImage and drawCell.
     */
    Graphics2D g2;
    float timeScale;
    int maxTime;
    EmbryoCell root;
    BufferedImage image;
    Dimension dim;
    CellLineImage cellLineImage;
    
    ArrayList<AnnotationImage> annotations = new ArrayList<AnnotationImage>();
}
