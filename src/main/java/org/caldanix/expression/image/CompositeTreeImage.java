/*
 * Stacks one tree image per root cell into one picture, each tree in a band of height proportional
 * to its leaf count. useSeries builds the trees and layout sets the band tops; setDimension redoes
 * the layout, and getLeafAt and getImage both read the tops from the last layout.
 */
package org.caldanix.expression.image;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.caldanix.beans.EmbryoCell;
import org.caldanix.beans.SeriesEmbryo;

/**
 * One tree image per root cell of an embryo, stacked top to bottom. Each tree gets a share of
 * the height in proportion to its leaf count.
 */
public class CompositeTreeImage {

    public CompositeTreeImage(Class<? extends TreeImage> treeClass) {
        this.treeClass = treeClass;
    }

    /**
     * Makes a tree image of the given class for each root, scaled to the embryo's expression range.
     */
    public void useSeries(SeriesEmbryo emb) {
        trees = new ArrayList<>();
        try {
            for (EmbryoCell root : emb.getRoots()) {
                // The tree class needs an accessible no-argument constructor; any reflection
                // failure is rethrown unchecked.
                TreeImage tree = treeClass.getDeclaredConstructor().newInstance();
                tree.setRoot(root);
                tree.setScale((int) emb.minExpression(), emb.maxExpression());
                trees.add(tree);
            }
        } catch (ReflectiveOperationException exc) {
            throw new RuntimeException(exc);
        }
        layout();
    }

    public void setScale(int min, int max) {
        for (TreeImage tree : trees) {
            tree.setScale(min, max);
        }
    }

    public void setDimension(Dimension d) {
        this.dim = d;
        layout();
    }

    private void layout() {
        // tops[i] is the top of tree i's band and the extra last entry is the bottom of the last
        // band.
        tops = new int[trees.size() + 1];
        int leaves = 0;
        for (TreeImage tree : trees) {
            leaves += tree.root.getLeafCount();
        }
        int sum = 0;
        for (int i=0; i<trees.size(); i++) {
            TreeImage tree = trees.get(i);
            sum += tree.root.getLeafCount();
            // Cumulative leaf share with integer division: height 400 with leaf counts 1 and 3
            // gives tops 0, 100, 400, so the last band ends at the full height.
            tops[i + 1] = dim.height * sum / leaves;
            tree.setDimension(new Dimension(dim.width, tops[i + 1] - tops[i]));
        }
    }

    public String getLeafAt(int x, int y) {
        for (int i=0; i<trees.size(); i++) {
            // y is moved into the tree's own band before the lookup; a y outside every band gives
            // null.
            if (tops[i] <= y && y < tops[i + 1]) {
                return trees.get(i).getLeafAt(x, y - tops[i]);
            }
        }
        return null;
    }

    public BufferedImage getImage() {
        BufferedImage image = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        for (int i=0; i<trees.size(); i++) {
            g2.drawImage(trees.get(i).getImage(), 0, tops[i], null);
        }
        return image;
    }

    Class<? extends TreeImage> treeClass;
    ArrayList<TreeImage> trees = new ArrayList<>();
    int[] tops = {0};
    Dimension dim = new Dimension(600, 400);
}
