package org.caldanix.gene.model.exons;

/**
 * Jensen-Shannon divergence (base 2) of a set of distributions.
 */
public class JensenShannon {

	/**
	 * Each row is normalised to sum 1 and the rows are weighted equally; the result is the
	 * entropy of the mean row minus the mean of the row entropies: 0 when all rows have the same
	 * profile, up to log2(rows) when they share no column. Rows summing to 0 are left out.
	 */
	public static double compute(double[][] x) {
		int n = 0;
		double[] mean = new double[x[0].length];
		double hSum = 0;
		for ( double[] row : x) {
			double sum = 0;
			for ( double v : row) sum += v;
			if ( sum <= 0) continue;
			double[] p = new double[row.length];
			for ( int j=0; j<row.length; j++) {
				p[j] = row[j] / sum;
				mean[j] += p[j];
			}
			hSum += entropy(p);
			n++;
		}
		if ( n == 0) return 0;
		for ( int j=0; j<mean.length; j++) mean[j] /= n;
		return entropy(mean) - hSum / n;
	}

	static double entropy(double[] p) {
		double h = 0;
		for ( double v : p) {
			if ( v > 0) h -= v * Math.log(v) / Math.log(2);
		}
		return h;
	}
}
