package org.caldanix.RNASeq;

import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * This class transforms a set of experimental data sources into
 * principal component space using a singular value decomposition.
 * 
 * This class only does the SVD part. It doesn't do the KDE part
 *
 */
public class PCADataSource extends DataSource {
    
    /*
     * Read all the data and construct the design matrix X
     * X is a matrix of samples as rows and features as columns
     * 
     * So to get the reduced data for a particular experiment we need to know the first
     * row of X for that experiment.  Then if we also know the number of reps in that 
     * experiment we can get all the samples that are for that experiment.
     */
    public void init() {
        // Experiments are given consecutive row blocks. For example, A with 3 times and B with 4
        // gives A at 0, B at 3, and 7 rows.
        firstSampleInRow = new TreeMap<String, Integer>();
        int nSamples = 0;
        for (String experiment : this.getExperiments()) {
            firstSampleInRow.put(experiment, nSamples);
            nSamples += this.getExperimentTimes(experiment).length;
        }
        
        try {
            // some of the features have zeroes in all expressions and that crashes the SVD
            // so we have to exclude them
            TreeSet<String> nonZeroFeatures = new TreeSet<String>();
            // A feature is kept if any value in any experiment is nonzero.
            for (String experiment : this.getExperiments()) {
                ExperimentDataSource expSource = this.getExperimentSource(experiment);
                Set<String> expFeatures = expSource.getFeatures();
                for (String feature : expFeatures) {
                    double[] d = expSource.getFeatureData(feature);
                    for (double v : d) {
                        if (v != 0.0) {
                            nonZeroFeatures.add(feature);
                            break;
                        }
                    }
                }
            }
            
            int nFeatures = nonZeroFeatures.size();
            Array2DRowRealMatrix matrix = new Array2DRowRealMatrix(nSamples, nFeatures);
            int col = 0;
            for (String feature : nonZeroFeatures) {
                int row = 0;
                for (String experiment : this.getExperiments()) {
                    // super is called because this class's override reads from X, which does not
                    // exist yet. The row order must match the offsets in firstSampleInRow.
                    double[] d = super.getExpFeatureData(experiment,feature);
                    for (int i=0; i<d.length; i++) {
                        matrix.setEntry(row, col, d[i]);
                        row++;
                    }
                }
                col++;
            }
            
            pca = new PCA(matrix);
            // The columns of X are components, not the original features.
            X = pca.getTransformedDataMatrix();
        }
        catch(Exception exc) {
            // After a failure X stays null, and getFeatures and getExpFeatureData then throw
            // NullPointerException.
            exc.printStackTrace();
        }
    }
    
    /*
     * Returns column identifiers as PC_i where i represents the ith column of X
     */
    @Override
    public Set<String> getFeatures() {
        TreeSet<String> ret = new TreeSet<String>();
        for (int c=0; c<X.getColumnDimension(); c++) {
            // String ordering puts PC_10 before PC_2.
            ret.add(String.format("PC_%d", c));
        }
        return ret;
    }
    
    @Override
    public double[] getExpFeatureData(String experiment, String feature) {
        double[] ret = new double[this.getExperimentTimes(experiment).length];
        // The feature must be "PC_" followed by a column index, and substring(3) skips the "PC_".
        int col = Integer.parseInt(feature.substring(3));
        int firstRow = firstSampleInRow.get(experiment);
        int lastRow = firstRow+ret.length;
        int i = 0;
        for (int row=firstRow; row<lastRow; row++) {
            ret[i] = X.getEntry(row, col);
            i++;
        }
        return ret;
    }

    TreeMap<String,Integer> firstSampleInRow;
    PCA pca;
    RealMatrix X;
}
