/*
 * Reads a series' nuclei from an edit zip and links them into lineages. readZipFile fills one map
 * per time point with the nuclei whose status is positive, keyed by index. It then links each
 * nucleus to the nuclei that its succ1 and succ2 indexes name at the next time point. firstNuclei
 * depends on those links, so it must come after reading; it returns the unlinked starts in time
 * order, then index order.
 */
package org.caldanix.beans;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The nuclei of a series, read from an AceTree edit zip (one tNNN-nuclei file per time point)
 */
public class SeriesNuclei {
    String seriesID;
    // nuclei with a valid status by time, each time's nuclei by their index in the file
    ArrayList<TreeMap<Integer,TimePointNucleus>> times = new ArrayList<TreeMap<Integer,TimePointNucleus>>();

    public SeriesNuclei(String id) {
        this.seriesID = id;
    }

    public void readZipFile(File file) throws Exception {
        // Only names ending in tNNN-nuclei are taken, with any folder prefix; the number is
        // 1-based, so t001-nuclei goes to time 0.
        Pattern pattern = Pattern.compile("t(\\d+)-nuclei$");
        ZipFile zip = new ZipFile(file);
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            Matcher m = pattern.matcher(entry.getName());
            if (entry.isDirectory() || !m.find()) continue;
            int time = Integer.parseInt(m.group(1)) - 1;
            while (times.size() <= time) times.add(new TreeMap<Integer,TimePointNucleus>());
            TreeMap<Integer,TimePointNucleus> map = times.get(time);
            BufferedReader reader = new BufferedReader(new InputStreamReader(zip.getInputStream(entry)));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().isEmpty()) continue;
                TimePointNucleus nuc = new TimePointNucleus(seriesID, time, line);
                // Nuclei with status 0 or less are dropped, so successor lookups never reach them;
                // a repeated index replaces the earlier nucleus.
                if (nuc.status > 0) map.put(nuc.index, nuc);
            }
            reader.close();
        }
        zip.close();

        // link each nucleus to its successors at the next time point
        for (int t=0; t+1<times.size(); t++) {
            TreeMap<Integer,TimePointNucleus> next = times.get(t+1);
            for (TimePointNucleus nuc : times.get(t).values()) {
                // An index with no kept nucleus at t+1 gives null and is skipped.
                for (int s : new int[] {nuc.succ1, nuc.succ2}) {
                    TimePointNucleus succ = next.get(s);
                    if (succ != null) {
                        nuc.successors.add(succ);
                        // If two nuclei name the same successor, the one later in index order
                        // becomes its predecessor.
                        succ.predecessor = nuc;
                    }
                }
            }
        }
    }

    // the nuclei that start a lineage: no predecessor
    ArrayList<TimePointNucleus> firstNuclei() {
        ArrayList<TimePointNucleus> ret = new ArrayList<TimePointNucleus>();
        for (TreeMap<Integer,TimePointNucleus> map : times) {
            for (TimePointNucleus nuc : map.values()) {
                // Nuclei at time 0 and those whose predecessor was dropped or missing count as
                // starts.
                if (nuc.predecessor == null) ret.add(nuc);
            }
        }
        return ret;
    }

    public String getID() {
        return seriesID;
    }
}
