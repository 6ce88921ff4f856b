/*
 * Draws one lineage tree as a single image, with time running left to right, and overlays the
 * expression of several embryos on it. Each cell is a horizontal bar with one stripe per embryo
 * judged to express it; a stripe is black until that embryo's onset and takes the embryo's color
 * after it. The constructor fixes per-embryo thresholds and sulstonizes each embryo. getImage then
 * recurses from the chosen root through drawCell, which shares g2, the fonts, cellLabels and
 * rectangles through fields. Set setTimeLimit and setLabelLeaves before calling getImage.
 */
package org.caldanix.universalimaging;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeSet;

import org.caldanix.imaging.binarytree.LabeledRectangle;

public class MultiEmbryoTreeImage {
    
    Embryo[] embryos;
    /**
     * Absolute threshold for each embryo: maxExpression[i] times that embryo's fraction, truncated
     * toward zero.
     */
    int[] thresholdValues;
    int[] maxExpression;
    Sulston sulstonEmbryo;
    /**
     * Passed as n to isAfterOnset and sulstonTimeOnset; it holds the constructor's nTimes.
     */
    int nThresholdValues;
    
    int leafCellHeight = 16;
    int pixelsPerTime = 1;
    /**
     * Last Sulston time drawn. Bars are clipped here, and treeWidth is always timeLimit *
     * pixelsPerTime.
     */
    int timeLimit;
    boolean labelLeaves;
    int treeWidth;
    
    /**
     * Graphics of the image being built. getImage sets it, so drawCell works only within getImage.
     */
    Graphics2D g2;
    
    /**
     * Width in pixels kept to the right of the tree for leaf labels and scale text.
     */
    static int labelSize = 65;
    /**
     * Height in pixels of one embryo's stripe in a cell bar.
     */
    static double strokeWidth = 4.0;
    
    Color[] colors;
    Color[] darker;
    
    Font boldFont;
    Font font;
    
    CellLabels cellLabels;
    
    // the bar of each drawn cell, for finding the cell under a point
    protected ArrayList<LabeledRectangle> rectangles = new ArrayList<>();
    
    /**
     * thresholds and colors are indexed like embs and need at least embs.length entries. For
     * example, a maximum expression of 2000 with a threshold of 0.25 gives 500. The initial time
     * limit is the Sulston root's maxEndTime.
     */
    public MultiEmbryoTreeImage(Sulston sulston, Embryo[] embs, double[] thresholds, Color[] colors, int nTimes) {
        this.embryos = embs;
        this.sulstonEmbryo = sulston;
        this.colors = colors;
        this.nThresholdValues = nTimes;
        this.timeLimit = sulstonEmbryo.getRoot().maxEndTime();
        this.treeWidth = timeLimit * pixelsPerTime;
        this.labelLeaves = false;
        this.thresholdValues = new int[embryos.length];
        this.maxExpression = new int[embryos.length];
        for (int i=0; i<embryos.length; i++) {
            this.maxExpression[i] = embryos[i].maxExpression();
            this.thresholdValues[i] = (int)(maxExpression[i]*thresholds[i]);
            this.sulstonEmbryo.sulstonize(embryos[i]);
        }
        this.darker = new Color[colors.length];
        for (int i=0; i<colors.length; i++) {
            darker[i] = colors[i].darker();
        }
    }
    
    /**
     * Keeps treeWidth in step with the new limit; only images built after this call are affected.
     */
    public void setTimeLimit(int time) {
        this.timeLimit = time;
        this.treeWidth = timeLimit * pixelsPerTime;
    }
    
    /**
     * Writes a time value every 50 units below timeLimit, shifted left by the root's start time so
     * the values line up with getImage for the same root. Values at or before that start are
     * skipped. For example, a start of 100 puts "150" at x=50.
     */
    public BufferedImage getScaleImage(String lineageRoot) {
        int st = sulstonEmbryo.getCell(lineageRoot).getStartTime();
        BufferedImage image = new BufferedImage(treeWidth+labelSize, 40,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        for (int i=0; i<timeLimit; i+=50) {
            g.setColor(Color.black);
            int pos = i-st;
            if (pos > 0) {
                g.drawString(String.format("%d", i), pos*pixelsPerTime, 20);
            }
        }
        return image;
    }
    
    /**
     * Creates cellLabels on first use. The height is leafCellHeight pixels per leaf present by
     * timeLimit, so 40 leaves give 640. labelSize pixels of width are added only when labelLeaves
     * is set. rectangles accumulates entries across calls.
     */
    public BufferedImage getImage(String lineageRoot) throws Exception {
        if (cellLabels == null) {
            cellLabels = new CellLabels();
        }
        int nLeaves = sulstonEmbryo.getCell(lineageRoot).getLeaves(timeLimit).size();
        int h = nLeaves*leafCellHeight;
        int labelPixels = 0;
        if (labelLeaves) {
            labelPixels = labelSize;
        }
        BufferedImage image = new BufferedImage(treeWidth+labelPixels, h, BufferedImage.TYPE_INT_ARGB);
        g2 = image.createGraphics();
        BasicStroke stroke = new BasicStroke(1.0f);
        font = g2.getFont();
        boldFont = font.deriveFont(Font.BOLD);
        g2.setStroke(stroke);
        drawCell(sulstonEmbryo.getCell(lineageRoot),0.0,0.0,h);
        return image;
    }

    /**
     * Draws both children first, if any, then sulstonCell's own bar from xLeft, clipped at
     * timeLimit and centred in the band from yUpper to yUpper+height. Returns the bar's centre y,
     * so the parent can join its two children with a vertical line.
     */
    private double drawCell(Cell sulstonCell, double xLeft, double yUpper, double height) throws Exception {
        // Bar length in pixels. For example, start 100, end 180 and timeLimit 150 give 50. The
        // length is zero or negative when the cell starts at or after timeLimit, and then no bar
        // is drawn.
        double horizontalLength = pixelsPerTime*(Math.min(timeLimit,sulstonCell.getEndTime())-sulstonCell.getStartTime());
        Cell[] sulstonChildren = sulstonCell.getChildrenCells();
        double x = xLeft;
        double y = yUpper + height/2.0;
        // Children are drawn only when the cell divides before timeLimit; entries 0 and 1 are both
        // read. Otherwise the cell is a leaf in this image and may be labelled.
        if (sulstonChildren.length>0 &&  sulstonCell.getEndTime() < timeLimit) {
            int nLeaves0 = sulstonChildren[0].getLeaves(timeLimit).size();
            int nLeaves1 = sulstonChildren[1].getLeaves(timeLimit).size();
            int nTotal = nLeaves0 + nLeaves1;
            // The band is split by leaf counts: child 0's share is truncated to an int and child 1
            // gets the rest. For example, height 48 with 1 and 2 leaves gives h0=16 and h1=32.
            int h0 = (int)(height*nLeaves0/nTotal);
            double h1 = height - h0;
            // Children start where the parent's bar ends, which is one step past horizontalLength
            // because the bar includes its end time.
            double nextX = x + horizontalLength + pixelsPerTime;
            double y0 = drawCell(sulstonChildren[0], nextX, yUpper, h0);
            double y1 = drawCell(sulstonChildren[1], nextX, yUpper+h0, h1);
            g2.setColor(Color.BLACK);
            g2.drawLine((int)nextX, (int)y0, (int)nextX, (int)y1);
        }
        else if (labelLeaves) {
            // Uses the label in column 1 when the cell has a row, otherwise the raw cell name.
            String label = cellLabels.getLabel(sulstonCell.getName());
            if (label == null) {
                label = sulstonCell.getName();
            }
            else {
                label = label.split("\t")[1];
            }
            g2.setColor(Color.black);
            // Labels of bars ending more than 20 pixels before treeWidth go 5 pixels after the bar
            // in the plain font. The rest go in bold at treeWidth, inside the margin added by
            // getImage.
            if (x+horizontalLength < (treeWidth - 20)) {
                g2.setFont(font);
                g2.drawString(label, (int)(x+horizontalLength+5), (int)y);
            }
            else {
                g2.setFont(boldFont);
                g2.drawString(label, treeWidth, (int)y);
            }
        }
        if (horizontalLength > 0) {
            // Hit area for this cell: the full drawn length, and strokeWidth pixels per embryo, at
            // least one stripe high.
            rectangles.add(new LabeledRectangle(sulstonCell.getName(), new Rectangle2D.Double(x, y - strokeWidth*embryos.length/2, horizontalLength + pixelsPerTime, strokeWidth*Math.max(1, embryos.length))));
            // The TreeSet keeps embryo indices sorted, so stripes stack from top to bottom by
            // index.
            TreeSet<Integer> expressingCells = new TreeSet<>();
            Cell[] cells = new Cell[embryos.length];
            for (int i=0; i<cells.length; i++) {
                cells[i] = embryos[i].getCell(sulstonCell.getName());
            }
            for (int i=0; i<cells.length; i++) {
                Cell testCell = cells[i];
                Cell currentSulston = sulstonCell;
                // When an embryo lacks this cell, climbs the Sulston lineage to the nearest
                // ancestor the embryo has and judges expression from it. Stops with null at the
                // root.
                while (testCell == null) {
                    Cell parent = currentSulston.getParentAsCell();
                    if (parent == null) {
                        break;
                    }
                    testCell = embryos[i].getCell(parent.getName());
                    currentSulston = parent;
                }
                // An embryo gets a stripe when its cell, or that ancestor, is past onset and
                // either has no onset time or its onset comes before this cell's end time.
                if (testCell != null && testCell.isAfterOnset(thresholdValues[i],nThresholdValues)) {
                    Integer onset = testCell.sulstonTimeOnset(thresholdValues[i], nThresholdValues);
                    if (onset == null) {
                        expressingCells.add(i);
                    }
                    else if (onset < sulstonCell.getEndTime()) {
                        expressingCells.add(i);
                    }
                }
            }    
            double xr = x;
            // One pixelsPerTime column per Sulston time, end included, so start 100 and end 103
            // give 4 columns.
            for (int sulTime=sulstonCell.getStartTime(); sulTime<=Math.min(timeLimit,sulstonCell.getEndTime()); sulTime++) {
                if (expressingCells.isEmpty()) {
                    double cellheight = strokeWidth;
                    int yr = (int)(y-cellheight/2);
                    g2.setColor(Color.black);
                    Rectangle2D.Double r = new Rectangle2D.Double(xr,yr,pixelsPerTime,strokeWidth);
                    g2.fill(r);
                }
                else {
                    // Stripes are centred on y. For example, three stripes of 4 pixels make a
                    // 12-pixel stack starting 6 pixels above y.
                    double cellheight = strokeWidth*expressingCells.size();
                    double yr = y-cellheight/2;
                    for (Integer i : expressingCells) {
                        Color c = Color.black;
                        // An embryo's own cell is colored along the whole bar if its parent is
                        // already past onset; otherwise it is colored only from its onset time on.
                        // A stripe taken from an ancestor is colored along the whole bar.
                        if (cells[i] != null) {
                            Cell parent = cells[i].getParentAsCell();
                            if (parent != null && parent.isAfterOnset(thresholdValues[i], nThresholdValues)) {
                                c = colors[i];
                            }
                            else {
                                Integer expOnset = cells[i].sulstonTimeOnset(thresholdValues[i],nThresholdValues);
                                if (expOnset == null) {
                                    c = Color.black;
                                }
                                else if (expOnset <= sulTime) {
                                    c = colors[i];
                                }
                                else {
                                    c = Color.black;
                                }
                            }
                        }
                        else {
                            c = colors[i];
                        }

                        g2.setColor(c);
                        Rectangle2D.Double r = new Rectangle2D.Double(xr,yr,pixelsPerTime,strokeWidth);
                        g2.fill(r);
                        yr += strokeWidth;
                    }
                }
                xr += pixelsPerTime;
            }
        }
        return y;
    }
       
    /**
     * Outlines one rectangle of length len per color. The first starts strokeWidth*colors.length/2
     * above yMid, and each is strokeWidth high with one pixel between rectangles.
     */
    private void drawMultiLine(int x, int yMid,int len, Color[] colors) {
        double height = strokeWidth*colors.length;
        double y = yMid - height/2;
        for (int i=0; i<colors.length; i++) {
            g2.setColor(colors[i]);
            Rectangle2D.Double r = new Rectangle2D.Double(x, y, len, strokeWidth);
            g2.draw(r);
            y += (strokeWidth + 1.0);
        }
    }
    
    /**
     * Takes effect on the next getImage, which then adds labelSize pixels of width and draws the
     * leaf labels.
     */
    public void setLabelLeaves(boolean label) {
        labelLeaves = label;
    }
}
