/*
 * Configures the shared expression view for worm data by passing fixed stage names, an index array
 * and four display labels to ExpressionSC.
 */
package org.caldanix.singlecell.expression;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Named;

@ApplicationScoped
@Named("wormExpression")
public class WormExpressionSC extends ExpressionSC {
	static String[] wormStages = { "Emb", "L2", "Adult", "Lineage" };
	static int[] wormIndex = { 6, 11 };
	static StageLabel wormLabels[] = new StageLabel[4];
	static {
		// Label order differs from wormStages: the second label takes the Lineage stage, and each
		// label carries a CSS size, a title and a stage name.
		wormLabels[0] = new StageLabel("width: 1000px; height: 1000px;", "Terminal Embryonic", wormStages[0]);
		wormLabels[1] = new StageLabel("width: 1000px; height: 3500px;", "Lineage Embryonic", wormStages[3]);
		wormLabels[2] = new StageLabel("width: 1000px; height: 1000px;", "Larval", wormStages[1]);
		wormLabels[3] = new StageLabel("width: 1000px; height: 1500px;", "Adult", wormStages[2]);

	}

	public WormExpressionSC() throws Exception {
		super(wormStages, wormIndex, wormLabels);
	}
}
