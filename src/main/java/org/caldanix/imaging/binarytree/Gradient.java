package org.caldanix.imaging.binarytree;

import java.awt.Color;

/**
 * Colour gradients for value scales.
 */
public class Gradient {

	/**
	 * steps colours running linearly from the first colour through each of the others in turn to
	 * the last one; the first and last steps are the first and last colours.
	 */
	public static Color[] createMultiGradient(Color[] colours, int steps) {
		Color[] ret = new Color[steps];
		int sections = colours.length - 1;
		for (int i = 0; i < steps; i++) {
			double pos = (steps == 1) ? 0.0 : (double) i * sections / (steps - 1);
			int s = Math.min((int) pos, sections - 1);
			if (s < 0) {
				ret[i] = colours[0];
				continue;
			}
			double f = pos - s;
			Color a = colours[s];
			Color b = colours[s + 1];
			ret[i] = new Color(
					(int) Math.round(a.getRed() + f * (b.getRed() - a.getRed())),
					(int) Math.round(a.getGreen() + f * (b.getGreen() - a.getGreen())),
					(int) Math.round(a.getBlue() + f * (b.getBlue() - a.getBlue())));
		}
		return ret;
	}
}
