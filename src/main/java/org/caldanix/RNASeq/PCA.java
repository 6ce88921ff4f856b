package org.caldanix.RNASeq;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.apache.commons.math3.stat.StatUtils;

/**
 * Principal components through an SVD of the matrix exactly as it is passed, with samples as rows
 * and features as columns.
 */
public class PCA {

    // the data part
    SingularValueDecomposition svd;
    double[] mu;  // column means
    double[] sig;  // column standard deviations

    /**
     * Computes the column means and standard deviations of the data matrix,
     * then performs a singular value decomposition
     * @param X
     */
    public PCA(RealMatrix X) throws Exception {
       mu = columnMeans(X);
       sig = columnSD(X, mu);
       // The decomposition uses X unchanged. mu and sig are used only by normalize and
       // reNormalize.
       svd = new SingularValueDecomposition(X);
    }
    
    public double[] getEigenValues() {
        // These are singular values, nonnegative and in non-increasing order.
        return svd.getSingularValues();
    }
    
    public RealMatrix getEigenVectors() {
        // V has one row for each column of X, and its columns are the component directions.
        return svd.getV();
    }
    
    public RealMatrix getTransformedDataMatrix() {
        RealMatrix U = svd.getU();
        RealMatrix S = svd.getS();
        // U times S equals X times V, which gives the component scores with one row per sample.
        return U.multiply(S);
    }
    
    public static double[] columnMeans(RealMatrix m) {
        double[] means = new double[m.getColumnDimension()];
        for (int i=0; i<means.length; i++) {
            double[] columnData = m.getColumn(i);
            means[i] = StatUtils.mean(columnData);
        }
        return means;
    }
    
    public static double[] columnSD(RealMatrix m, double[] means) {
        double[] sd = new double[m.getColumnDimension()];
        for (int i=0; i<means.length; i++) {
            double[] columnData = m.getColumn(i);
            // StatUtils.variance divides by n-1.
            sd[i] = Math.sqrt(StatUtils.variance(columnData,means[i]));
        }
        return sd;
    }
    
    /**
     * Centers and scales each column of the matrix so that 
     * the column mean is 0 and the standard deviation is 1
     * @param m
     */
    public final void normalize(RealMatrix m) {
        for (int c=0; c<m.getColumnDimension(); c++) {
            for (int r=0; r<m.getRowDimension(); r++) {
                // A constant column has sig 0, and every entry in it becomes 0/0 = NaN.
                m.setEntry(r, c, (m.getEntry(r, c)-mu[c])/sig[c]);
            }
        }
    }
    
    /**
     * Reverses the normalization
     * @param m
     */
    public final void reNormalize(RealMatrix m) {
        for (int c=0; c<m.getColumnDimension(); c++) {
            for (int r=0; r<m.getRowDimension(); r++) {
                // This uses the mu and sig of the constructor's matrix, so m must have the same
                // columns in the same order.
                m.setEntry(r, c, m.getEntry(r, c)*sig[c] + mu[c]);
            }
        }
    }
 
    /**
     * A demonstration of the usage of the Java SVD program
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        // read the KDE file produced by lme4
        KdeFile kde = new KdeFile(args[1]);
        // args[0] is the expression CSV, args[1] the KDE file, args[2] the output file.
        RealMatrix kdeMatrix = kde.asMatrix();
        
        // read the datamatrix containing all the samples and features in RSEM units
        // it's a csv file and the header is the sample names
        BufferedReader reader = new BufferedReader(new FileReader(args[0]));
        String line = reader.readLine();  // get past the header record
        line = reader.readLine();
        ArrayList<double[]> list = new ArrayList<double[]>();
        ArrayList<String> geneList = new ArrayList<String>();
        int N=0;
        while (line!=null) {
            String[] tokens = line.split(",");
            // N is taken from each line and the last line sets the row count, so every line must
            // have the same number of tokens.
            N = tokens.length-1;
            double[] v = new double[N];
            // there are many genes that have no expression
            // these are rows of zeroes which cause the singular value decomposition
            // to spin forever. So just ignore those.
            boolean nonzero = false;  // assume no none-zero
            for (int i=0; i<v.length; i++) {
                v[i] = Double.valueOf(tokens[i+1]);
                // Only positive values count, so a row of zeroes and negatives is dropped as well.
                if (v[i]>0) {
                    nonzero = true;  // this one is no zero
                }
            }
            if (nonzero) {
                list.add(v);
                geneList.add(tokens[0]);
            }
            line = reader.readLine();
        }
        reader.close();

        // the data matrix has to have the samples as rows and features(genes) as columns
        Array2DRowRealMatrix matrix = new Array2DRowRealMatrix(N, list.size());
        // Each kept gene becomes column d, in the same order as geneList.
        for (int d=0; d<list.size(); d++) {
            double[] data = list.get(d);
            for (int i = 0; i<N; i++) {
                matrix.setEntry(i, d, data[i]);
            }
        }
        
        PCA pca = new PCA(matrix);
        // the eigen vectors are the solution of the genewise model
        RealMatrix eigen = pca.getEigenVectors();  
        // the KDE matrix has genes as row, tissues as columns
        RealMatrix tZ = eigen.multiply(kdeMatrix);  // tZ is now the transpose of Z, genes as rows, tissues as columns
        tZ = tZ.transpose();  // tZ  is now Z, tissues as rows , genes as columns
        // reNormalize works column by column, so tZ has to be transposed to put genes in the
        // columns first.
        pca.reNormalize(tZ);  // make it as the PCA summary
        tZ = tZ.transpose();  // tZ is now genes as rows , tissues as columns
        PrintStream stream = new PrintStream(args[2]);
        // the PCA summary files are genes as rows , tissues as columns
        for (int i=0; i<geneList.size(); i++) {
            String gene = geneList.get(i);
            // Row i belongs to geneList entry i because both follow the order of the kept genes.
            double[] x = tZ.getRow(i);
            stream.print(gene);
            for (int j = 0; j<x.length; j++) {
                // %f writes six decimal places.
                stream.printf(",%f", x[j]);
            }
            stream.println();
        }
        stream.close();
    }
}
