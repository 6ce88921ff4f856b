/*
 * Prints the natural logarithm of the smallest positive double.
 */
package org.caldanix.testing;

public class DoubleValues {
	public static void main(String[] args) {
		System.out.print(Math.log(Double.MIN_VALUE));
	}
}
