package org.caldanix.testing;

import java.io.PrintWriter;
import java.util.Random;

/**
 * Writes 5000 uniform random doubles, one per line, to the file named by the first argument.
 */
public class RandomTest {
	
	public static void main(String[] args) {
		// Any failure, including a missing argument, is only printed.
		try {
			Random rand = new Random();
			PrintWriter writer = new PrintWriter(args[0]);
			for (int i=0; i<5000; i++) {
				// Values lie in [0, 1); Random is unseeded, so output differs per run.
				double v = rand.nextDouble();
				writer.println(v);
			}
			writer.close();
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	
}
