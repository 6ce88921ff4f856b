package org.caldanix.chipseq;

import java.io.PrintStream;

import org.apache.commons.math3.ml.clustering.Clusterable;

/**
 * One binding site: the split tokens of a peak line (chromosome, start, end, name, score, ...),
 * located at its summit (start plus the column 9 offset) or else at the midpoint of start and end.
 */
public class BindSite implements Clusterable {
	String[] tokens;

	public BindSite(String[] tokens) {
		this.tokens = tokens;
	}

	public double getCoord() {
		int start = Integer.valueOf(tokens[1]);
		if (tokens.length > 9) {
			try {
				int offset = Integer.valueOf(tokens[9]);
				if (offset >= 0) {
					return start + offset;
				}
			} catch (NumberFormatException exc) {
			}
		}
		return (start + Integer.valueOf(tokens[2])) / 2;
	}

	public double getScore() {
		return Double.valueOf(tokens[4]);
	}

	@Override
	public double[] getPoint() {
		return new double[] { getCoord() };
	}

	public void shortPrint(PrintStream stream) {
		stream.printf("chr%s\t%s\t%s\t%s\n", tokens[0], tokens[1], tokens[2], tokens[3]);
	}

	/**
	 * The same site, whether or not one of the two carries columns the other lacks (such as the
	 * cluster number that reportClusters appends).
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BindSite)) {
			return false;
		}
		String[] other = ((BindSite) o).tokens;
		for (int i = 0; i < Math.min(tokens.length, other.length); ++i) {
			if (!tokens[i].equals(other[i])) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return (tokens[0] + "\t" + tokens[1] + "\t" + tokens[2]).hashCode();
	}
}
