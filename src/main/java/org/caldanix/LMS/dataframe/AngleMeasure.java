/*
 * Measures the distance between two points as the angle, in radians from 0 to π, between them as
 * vectors: the arccosine of their cosine similarity.
 */
package org.caldanix.LMS.dataframe;

import org.apache.commons.math3.analysis.function.Acos;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.ml.distance.DistanceMeasure;

public class AngleMeasure implements DistanceMeasure {

	@Override
	public double compute(double[] p1, double[] p2) {
		ArrayRealVector a1 = new ArrayRealVector(p1);
		ArrayRealVector a2 = new ArrayRealVector(p2);
		double cosine =  a1.cosine(a2);
		Acos acos = new Acos();
		return acos.value(cosine);
	}

}
