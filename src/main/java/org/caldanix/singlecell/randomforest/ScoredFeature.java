package org.caldanix.singlecell.randomforest;

/**
 * used as a container for a scored feature
 *
 */
@SuppressWarnings("rawtypes")
public class ScoredFeature implements Comparable {
	double score;
	String name;
	int index;

	/**
	 * Also sets the index; the two-argument constructor leaves it at 0.
	 */
	public ScoredFeature(String name, double score, int index) {
		this(name,score);
		this.index = index;
	}
	public ScoredFeature(String name, double score) {
		this.name = name;
		this.score = score;
	}
	
	@Override
	public String toString() {
		// Score is printed to six decimals, e.g. "gene (0.123457)".
		return String.format("%s (%.6f)", name,score);
	}
	
	public String getName() {
		return this.name;
	}
	
	public double getScore() {
		return this.score;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	/** 
	 * inconsistent with equals in order to guarantee that no feature is treated as identical to another feature in a collection
	 */
	@Override
	public int compareTo(Object o) {
		// Orders by ascending score, then by name; only equal score and equal name compare as 0.
		ScoredFeature other = (ScoredFeature) o;
		int ret = Double.compare(this.score, other.score);
		if (ret == 0) {
			ret = this.name.compareTo(other.name);
		}
		return ret;
	}
	
}
