package org.caldanix.LMS.dataframe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads tissue and time from FACS sample names such as
 * RiboZeroBitSeq1.16.0_ceh32rep2T0_1_1_Merged1 (tissue ceh32, replicate 2, time T0).
 */
public class FACSSamples {
    static Pattern pattern = Pattern.compile("_([^_]+?)rep\\d*(T\\d+)");

    /**
     * A name that does not follow the pattern is its own tissue.
     */
    public static String tissueName(String sample) {
        Matcher m = pattern.matcher(sample);
        return m.find() ? m.group(1) : sample;
    }

    /**
     * A name that does not follow the pattern has no time: "".
     */
    public static String timeString(String sample) {
        Matcher m = pattern.matcher(sample);
        return m.find() ? m.group(2) : "";
    }
}
