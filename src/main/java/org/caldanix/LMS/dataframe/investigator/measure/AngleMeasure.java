package org.caldanix.LMS.dataframe.investigator.measure;

import org.apache.commons.math3.analysis.function.Acos;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.ml.distance.DistanceMeasure;

/**
 * Distance is the angle in radians between the two vectors, from 0 to pi; (1,0) and (0,1) give
 * pi/2.
 */
public class AngleMeasure implements DistanceMeasure {

    @Override
    public double compute(double[] a, double[] b) {
        ArrayRealVector av = new ArrayRealVector(a);
        ArrayRealVector bv = new ArrayRealVector(b);
        // A vector of zeros has no direction: it is taken as at right angles to any other. Rounding
        // can take the cosine just past 1 or -1, so it is kept within them.
        double cosine = (av.getNorm() == 0 || bv.getNorm() == 0) ? 0 : av.cosine(bv);
        Acos acos = new Acos();
        return acos.value(Math.max(-1, Math.min(1, cosine)));
    }

    public String toString(){
        return "Angle";
    }
    
}
