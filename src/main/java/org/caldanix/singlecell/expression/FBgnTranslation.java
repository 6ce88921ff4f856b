/*
 * Translates a gene identifier by returning it unchanged.
 */
package org.caldanix.singlecell.expression;

public class FBgnTranslation implements Translation {

	public FBgnTranslation() {

	}

	@Override
	public String getTranslatedBaseGene(String baseGene) {
		return baseGene;
	}

}
