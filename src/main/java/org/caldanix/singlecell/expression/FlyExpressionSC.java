/*
 * Sets up the single-cell expression lookup for one fly embryonic stage, as an application-scoped
 * bean named flyExpression.
 */
package org.caldanix.singlecell.expression;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Named;

@Named("flyExpression")
@ApplicationScoped
public class FlyExpressionSC extends ExpressionSC {

    public FlyExpressionSC() throws Exception {
        super(flyStages, flyIndex, flyLabels);
    }


    static String[] flyStages = {"FlyEmb5"};

    /**
     * Gene IDs are cut at characters 4 and 8 into directory and file names.
     */
    static int[] flyIndex = {4,8};

    static StageLabel[] flyLabels = new StageLabel[1];
    static
        {
        // Embryo stages
        flyLabels[0] = new StageLabel( "width: 1000px; height: 800px;", "Embryonic", flyStages[0]);
        }


}
