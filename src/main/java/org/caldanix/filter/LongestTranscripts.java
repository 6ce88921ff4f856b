/*
 * Prints each transcript name from Transcript.longestTranscripts, one per line, to standard output
 * or to the file named by the first argument; any exception is printed as a stack trace.
 */
package org.caldanix.filter;

import java.io.PrintStream;
import java.util.TreeSet;

import org.caldanix.db.MySql;
import org.caldanix.db.beans.Transcript;

public class LongestTranscripts {
    
    public static void main(String[] args) {
        try {
            PrintStream stream = System.out;
            if (args.length > 0 ) {
                stream = new PrintStream(args[0]);
            }
            // TreeSet iteration gives the lines in sorted order.
            TreeSet<String> tset = Transcript.longestTranscripts(MySql.getMySql());
            for (String trans : tset) {
                stream.println(trans);
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }    
}
