package org.caldanix.LMS.dataframe.investigator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;

class ClusteringTest {

    @Test
    void xmlKeepsEmptyClustersAndTrailingUnclusteredRows() {
        // rows 3 and 4 are in no cluster, cluster 1 is empty
        Clustering cl = new Clustering("t", new Array2DRowRealMatrix(new double[][]{
            {1, 0, 0}, {0, 0, 0.5}, {1, 0, 0}, {0, 0, 0}, {0, 0, 0}}));
        Clustering back = new Clustering(cl.toXML());
        assertArrayEquals(new int[][]{{0, 2}, {}, {1}, {3, 4}}, back.getClusters());
        XMLOutputter out = new XMLOutputter();
        assertEquals(out.outputString(cl.toXML()), out.outputString(back.toXML()));
    }

    @Test
    void probabilityThresholdUnclustersUncertainRows() {
        Clustering cl = new Clustering("t", new Array2DRowRealMatrix(new double[][]{
            {0.9, 0.1}, {0.45, 0.55}, {0.2, 0.8}}));
        assertArrayEquals(new int[][]{{0}, {1, 2}, {}}, cl.getClusters());
        cl.setProbabilityThreshold(0.7);
        assertArrayEquals(new int[][]{{0}, {2}, {1}}, cl.getClusters());
    }
}
