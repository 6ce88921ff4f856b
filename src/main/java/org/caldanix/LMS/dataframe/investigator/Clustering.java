package org.caldanix.LMS.dataframe.investigator;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.math3.linear.OpenMapRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.jdom2.Element;
import org.caldanix.LMS.dataframe.DataSet;
import org.caldanix.LMS.dataframe.investigator.algorithm.Silhouette;

/**
 * Soft membership matrix: entry [record][column] is the probability that the record belongs to
 * that cluster. order[k] is the column shown at display position k.
 */
public class Clustering {
    RealMatrix mat; // rows : record indexes; columns : cluster labels
    String title;
    int [] order; // order of clusters for display
    /**
     * MIN_VALUE is the smallest positive double, so by default any nonzero probability counts as
     * membership.
     */
    double probThresh = Double.MIN_VALUE; // required probability to be in a cluster
    
    List<Silhouette> silhs; // possibly many silhouette results
    
    public Clustering(String title, RealMatrix m) {
        this.mat = m;
        this.title = title;
        initOrder();
    }
    
    // create a clustering from int[][] where each [] represents a cluster of indexes in a set of data
    public Clustering(String title, int [][] indexes) {
        this.title = title;
        
        // find the number of rows in the matrix (delta of 1 from the max index returned)
        int max = 0;
        // The row count is the largest listed index plus one, so {{0,4},{2}} gives a 5x2 matrix.
        // Unlisted records stay all-zero and end up unclustered.
        for (int i = 0; i < indexes.length; i++) {
            int [] rows = indexes[i];
            for (int j = 0; j < rows.length; j++) {
                if (rows[j] > max) {
                    max = rows[j];
                }
            }
        }
        mat = new OpenMapRealMatrix(max+1,indexes.length);
        
        // fill in the probabilities
        for (int i = 0; i < indexes.length; i++) {
            int [] rows = indexes[i];
            for (int j = 0; j < rows.length; j++) {
                // A record listed in two clusters gets 1 in both; bestClusterForRow then picks the
                // lower column.
                mat.setEntry(rows[j], i, 1);
            }
        }
        
        initOrder();

    }
    
    public Clustering(Element ele) {
        title = ele.getAttributeValue("title");
        List<Element> clElements = ele.getChildren("Cluster");
        
        // find the size of the row dimension
        int nRecords=0;
        // Without a "records" attribute, the row count is the largest record index plus one, so
        // trailing records with no membership are not restored.
        if (ele.getAttributeValue("records")==null) { 
            for (Element clEle : clElements) {
                if (clEle.getTextNormalize().isEmpty()) {
                    continue; // an empty cluster
                }
                String [] tokens = clEle.getTextNormalize().split(",");
                for (String token : tokens) {
                    // Each token is "rec" or "rec:p"; the probability defaults to 1.
                    int i = Integer.valueOf(token.split(":")[0]);
                    if (i > nRecords)
                        nRecords = i;
                }
            }
            nRecords += 1;
        }
        else { // use the records attribute when present
            nRecords = Integer.valueOf(ele.getAttributeValue("records"));
        }
        
        // One column per Cluster element, so labels must run 0..n-1 to fit the matrix.
        mat = new OpenMapRealMatrix(nRecords, clElements.size()); // rows first dimension, columns 2nd dimension
        
        for (Element clEle : clElements) {
            int label = Integer.valueOf(clEle.getAttributeValue("label"));
            if (clEle.getTextNormalize().isEmpty()) {
                continue; // an empty cluster
            }
            
            String [] tokens = clEle.getTextNormalize().split(","); // might have probabilities attached
            for (String token : tokens) {
                String [] vals = token.split(":");
                int rec = Integer.valueOf(vals[0]);
                double p = 1;
                if (vals.length==2) {
                    p = Double.valueOf(vals[1]);
                }
                // Zero probabilities are not stored, keeping the sparse matrix sparse.
                if (p > 0) {
                    mat.setEntry(rec,label,p);
                }
            }
        }
        
        // Each column comes from its label, not its position in the XML, so the display order
        // written by toXML is not restored; order resets to identity.
        initOrder();
        
        // recover the silhouettes
        silhs = new ArrayList<>();
        for (Element resEle : ele.getChildren("Silhouette")) {
            silhs.add(new Silhouette(resEle));
        }
    }
    
    public Clustering(String title, int [] clusterLabels) {
        this.title = title;
        
        int nClusters = 0;
        for (int i = 0; i <clusterLabels.length; i++) {
            if (clusterLabels[i] > nClusters) {
                nClusters = clusterLabels[i];
            }
        }
        
        // Columns run to the largest label plus one, and labels must not be negative. For example,
        // {0,2,2} gives a 3x3 matrix with column 1 empty.
        mat = new OpenMapRealMatrix(clusterLabels.length, nClusters+1);

        for (int i = 0; i < clusterLabels.length; i++) {
            mat.setEntry(i, clusterLabels[i], 1);
        }
        initOrder();
    }
    
    private void initOrder() {
        order = new int[mat.getColumnDimension()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }
    
    @Override
    public String toString() {
        return title;
    }
    
    public Element toXML() {
        Element ret = new Element("Clustering");
        ret.setAttribute("title", title);
        ret.setAttribute("records", Integer.toString(mat.getRowDimension()));
        
        // write out each cluster as a Cluster Element
        for (int j = 0; j < mat.getColumnDimension(); j++) {
            // Clusters are written in display order, but each keeps its column label, so a reload
            // puts it back in the same column.
            int cl = order[j]; // use the order specified  by order
            Element clEle = new Element("Cluster");
            clEle.setAttribute("label",Integer.toString(cl));
            
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            for (int i = 0; i < mat.getRowDimension(); i++) {
                double v = mat.getEntry(i, cl);
                if (v != 0) {
                    if (!first) {
                        builder.append(",");
                    }
                    builder.append(i);
                    builder.append(":");
                    // Probabilities are rounded to three decimals, so a reload may not reproduce
                    // the exact values. The decimal point is a point in every locale, as commas
                    // separate the records.
                    builder.append(String.format(Locale.ROOT, "%.3f", v));
                    first = false;
                }
            }
            clEle.addContent(builder.toString());
            ret.addContent(clEle);
        }
        if (silhs != null) {
            for (Silhouette silh : silhs) {
                ret.addContent(silh.toXML());
            }
        }
        return ret;
    }
    
    public void saveAsCSV(File file, String [] genes) throws Exception {
        PrintStream stream = new PrintStream(file);
        stream.print("Gene,BestCluster,BestProbability");
        for (int c = 0; c < mat.getColumnDimension(); c++) {
            stream.printf(",Cluster%d",c+1);
        }
        stream.println();
        
        // genes[r] names matrix row r. Cluster numbers are printed 1-based; a row with all zeros
        // prints cluster 0 and probability 0. Both probThresh and order are ignored here.
        for (int r = 0; r < genes.length; r++) {
            double bestP = 0;
            int bestC = -1;
            for (int c = 0; c < mat.getColumnDimension(); c++) {
                double p = mat.getEntry(r, c);
                if (p > bestP) {
                    bestP = p;
                    bestC = c;
                }
            }
            stream.printf(Locale.ROOT, "%s,%d,%.4f", genes[r], bestC+1, bestP);
            for (int c = 0; c < mat.getColumnDimension(); c++) {
                double p = mat.getEntry(r, c);
                stream.printf(Locale.ROOT, ",%.4f", p);
            }
            stream.println();
        }
        stream.close();
        // PrintStream keeps its write errors to itself
        if (stream.checkError()) {
            throw new IOException("could not write " + file);
        }
    }
    
    public int bestClusterForRow(int r) {
        boolean used = false; // flag for whether a row was used in a cluster
        double bestP = 0;
        int bestC = -1;
        for (int c = 0; c < mat.getColumnDimension(); c++) {
            double p = mat.getEntry(r, c);
            // Ties keep the lower column. When no entry reaches the threshold, the column count is
            // returned as the "unclustered" marker.
            if (p >= probThresh && p > bestP) {
                used = true;
                bestP = p;
                bestC = c;
            }
        }
        if (!used) {
            return mat.getColumnDimension();
        }
        else
            return bestC;
    }
    
    // return an array of arrays of rows in each cluster
    public int [][] getClusters() {
        return getClusters(true);
    }
    
    /**
     * ret[k] holds the rows of column order[k]. With uncluster, one extra final array holds rows
     * below the threshold; without it, those rows are left out.
     */
    public int [][] getClusters(boolean uncluster) {
        // collect the rows in a list for each cluster
        List<Integer> unclustered = new ArrayList<>(); // list of rows that are not in clusters
        ArrayList<Integer> [] rowLists = new ArrayList[mat.getColumnDimension()];
        for (int i = 0; i <rowLists.length; i++) {
            rowLists[i] = new ArrayList<Integer>();
        }
        
        int d = mat.getColumnDimension();
        if (uncluster) {
            d += 1;
        }
        int [][] ret = new int[d][];
        
        // assign each row to a cluster list according to the probabilities
        for (int r = 0; r < mat.getRowDimension(); r++) {
            int bestC = bestClusterForRow(r);
            if (bestC == mat.getColumnDimension()) {
                unclustered.add(r);
            }
            else {
                rowLists[bestC].add(r);
            }
        }
        
        // convert the lists to arrays, in the order specified by order
        for (int cluster= 0; cluster < mat.getColumnDimension(); cluster++) {
            int col = order[cluster];
            int n = rowLists[col].size();
            int [] rows = new int[n];
            int i = 0;
            for (Integer row : rowLists[col]) {
                rows[i] = row;
                i += 1;
            }
            ret[cluster] = rows;
        }
        
        // convert the list of unclustered genes, if required
        if (uncluster) {
            int [] uncl = new int[unclustered.size()];
            int i = 0;
            for (Integer row : unclustered) {
                uncl[i] = row;
                i += 1;
            }
            ret[mat.getColumnDimension()] = uncl; // unclustered genes are at the end
        }
        
        return ret;
    }
    
    // return index of column with max probability in row
    private int getMaxColumn(int row) {
        // Ignores the threshold; returns -1 for a row of zeros, and ties keep the lower column.
        double maxP = 0;
        int ret = -1;
        for (int c = 0; c < mat.getColumnDimension(); c++) {
            double p = mat.getEntry(row, c);
            if (maxP < p) {
                maxP = p;
                ret = c;
            }
        }
        return ret;
    }
    
    public void reorganizeClusters(DataSet ds, DistanceMeasure measure) {
        // Reset first so getClusters returns clusters by column index, making centers[i] belong to
        // column i.
        initOrder();
        
        int [][] clusterIndexes = getClusters();
        double [][] centers = centroids(ds,clusterIndexes);
        
        // create a list of nodes for each of the cluster centers
        ArrayList<ClusterNode> nodes = new ArrayList<>();
        for (int i = 0; i < mat.getColumnDimension(); i++) {
            // leaf stores the column index, so the leaf traversal can be read directly as the new
            // order.
            nodes.add(new ClusterNode(centers[i],i));
        }
        
        // convert to a tree
        ClusterNode root = toTree(nodes, measure);
        
        // return a traversal of the leaves as an order for the clusters
        List<ClusterNode> leaves = root.getLeaves();
        // Neighbouring leaves come from clusters merged early, so similar clusters end up
        // adjacent.
        order = new int[mat.getColumnDimension()];
        for (int i = 0; i < order.length; i++) {
            order[i] = leaves.get(i).leaf;
        }
    }
    
    public double [][] centroids(DataSet ds, int [][] clusterIndexes) {
        double [][] ret = new double[clusterIndexes.length][];
        
        // Every index in clusterIndexes must be a valid row of ds.
        double [][] x = ds.getAsDouble();
        int n = ds.getColumns().length; // the number of columns in the dataset
        for (int cl = 0; cl < clusterIndexes.length; cl++) { // cl is the cluster number
            int [] idxs = clusterIndexes[cl]; // index into ds of the rows in the cluster
            
            double [] centroid = new double[n]; // this will be the coordinates of the centroid
            for (int i = 0; i < idxs.length; i++) { // i is the index into idxs
                int row = idxs[i];
                for (int col = 0; col < n; col++) { // col now is the col index into the row
                    centroid[col] += x[row][col];
                }
            }
            
            // average the row values
            for (int col = 0; col < n; col++) {
                // An empty cluster gives 0/0, so its centroid is all NaN.
                centroid[col] /= idxs.length;
            }
            
            ret[cl] = centroid; // save the calculated centroid
        }
        return ret;
    }     
    
    /**
     * Consumes the list it is given: each call merges the closest pair into one node, so n nodes
     * take n-1 merges and n recursive calls.
     */
    public ClusterNode toTree(List<ClusterNode> nodes, DistanceMeasure measure) {
        if (nodes.size()==1) { // recursion ends when there is only 1 node
            return nodes.get(0);
        }
        
        // find the closest pair of nodes and combine them
        int [] pair = ClusterNode.closestPair(nodes, measure);
        ClusterNode combined = new ClusterNode(nodes.get(pair[0]),nodes.get(pair[1]));
        // pair[1] > pair[0], so the higher index is removed first and pair[0] still points at the
        // intended node.
        nodes.remove(pair[1]);
        nodes.remove(pair[0]);
        nodes.add(combined);
        
        return toTree(nodes, measure);
    }
    
    public void setProbabilityThreshold(double p) {
        // Clamps to (0, 1]; zero or a negative value restores the default of any nonzero
        // probability.
        if (p <= 0) {
            probThresh = Double.MIN_VALUE;
        }
        else if (p > 1) {
            probThresh = 1;
        }
        else {
            probThresh = p;
        }
    }
    
    public double getProbabilityThreshold() {
        return probThresh;
    }
    
    /**
     * The Silhouette is added before its thread finishes, so listed entries may still be
     * computing.
     */
    public void formSilhouette(DataSet ds, ActionListener listen) {
        // run it in a separate thread
        Silhouette sil = new Silhouette(ds, this, listen);
        Thread thread = new Thread(sil);
        thread.start();
        
        
        if (silhs==null) {
            silhs = new ArrayList<Silhouette>();
        }
        silhs.add(sil);
    }
    
    public List<Silhouette> getSilhouettes() {
        return silhs;
    }

}
