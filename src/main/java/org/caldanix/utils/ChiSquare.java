/*
 * Runs an Apache Commons Math chi-square goodness-of-fit test of four fixed observed counts
 * against expected counts, computing the statistic, its p-value and a test at significance 0.001.
 */
package org.caldanix.utils;

import org.apache.commons.math3.stat.inference.ChiSquareTest;

public class ChiSquare {
    
    public static void main(String[] args){
        long[]observed = {913,660,2215,7620};
        double[] expected = {431,1142,2696,7138};
        ChiSquareTest chiTest = new ChiSquareTest();
        double val = chiTest.chiSquare(expected,observed);
        double p = chiTest.chiSquareTest(expected,observed);
        boolean b = chiTest.chiSquareTest(expected,observed,.001);
    }
    
}
