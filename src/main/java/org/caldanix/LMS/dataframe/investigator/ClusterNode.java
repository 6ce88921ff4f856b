/*
 * Binary tree node for merging points pairwise: a leaf holds a point and an index other than -1,
 * while an inner node holds the midpoint of its two children and leaf -1. closestPair picks which
 * two nodes of a list to merge next, and getLeaves returns the leaves in left-to-right order.
 */
package org.caldanix.LMS.dataframe.investigator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.ml.distance.DistanceMeasure;

public class ClusterNode {
    double [] x;
    ClusterNode parent = null;
    ClusterNode left = null;
    ClusterNode right = null;
    
    int leaf;
    
    public ClusterNode(double [] x, int leaf) {
        this.x = x;
        this.leaf = leaf;
    }
    
    public ClusterNode(ClusterNode left, ClusterNode right) {
        // The element-wise average is not weighted by subtree size, so (0,4) and (2,2) give (1,3).
        this(combine(left,right),-1);
        left.parent = this;
        right.parent = this;
        this.left = left;
        this.right = right;
    }
    
    public List<ClusterNode> getLeaves() {
        List<ClusterNode> ret;
        
        if (leaf != -1) {
            ret = new ArrayList<>();
            ret.add(this);            
        }
        else {
            ret = left.getLeaves();
            ret.addAll(right.getLeaves());
        }
        return ret;
    }
    
    
    private static double [] combine(ClusterNode left, ClusterNode right) {
        double [] ret = new double[left.x.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (left.x[i] + right.x[i])/2;
        }
        return ret;
    }
    
    public static int [] closestPair(List<ClusterNode> nodes, DistanceMeasure meas) {
        int [] ret = new int[2];
        // With fewer than two nodes no pair is compared and {0,0} is returned.
        double minD = Double.MAX_VALUE;
        for (int i = 0; i < nodes.size()-1; i++) {
            for (int j = i+1; j < nodes.size(); j++) {
                double d = meas.compute(nodes.get(i).x, nodes.get(j).x);
                if (d < minD) {
                    minD = d;
                    ret[0] = i;
                    ret[1] = j;
                }
            }
        }
        return ret;
    }
}
