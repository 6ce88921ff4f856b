package org.caldanix.singlecell.expression;

/**
 * Maps a gene name to the base gene name under which its expression files are kept.
 */
public interface Translation {
	public String getTranslatedBaseGene(String baseGene);
}
