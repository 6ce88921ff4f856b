/*
 * Reads a comma-separated table of cell types and builds two lookups: each group to the sorted set
 * of its subgroups, and each subgroup to the list of its cell types in file order, duplicates
 * kept. The getters hand back the stored collections themselves, or null for an unknown key.
 */
package org.caldanix.singlecell.expression;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CellTypeGroups {

    TreeMap<String, Set<String>> groupMap = new TreeMap<>(); // subgroups by groups
    TreeMap<String, List<String>> subGroupMap = new TreeMap<>(); // celltypes by subgroups

    public CellTypeGroups(File csv) throws Exception {
        // Default layout: cell type in column 0, group in column 1, subgroup in column 2.
        this(csv, 0, 1, 2);
    }

    /**
     * No header is skipped, so every line is data. Fields are split on plain commas, with no
     * quoting. A short line is reported and passed over.
     */
    public CellTypeGroups(File csv, int typeCol, int groupCol, int subGroupCol) throws Exception {

        BufferedReader reader = new BufferedReader(new FileReader(csv));
        String line = reader.readLine();
        while (line != null) {
            String[] tokens = line.split(",");
            if (tokens.length < 3) {
                System.err.printf("CellTypeGroups, error in line: %s\n", line);
                line = reader.readLine();
                continue;
            }
            String cellType = tokens[typeCol];
            // Spaces become underscores, so body wall muscle is stored as body_wall_muscle.
            cellType = cellType.replaceAll(" ", "_");
            String sub = tokens[subGroupCol];
            String group = tokens[groupCol];

            Set<String> set = groupMap.get(group);
            if (set == null) {
                set = new TreeSet<>();
                groupMap.put(group, set);
            }
            // Each subgroup is kept once per group, in sorted order.
            set.add(sub);

            List<String> subList = subGroupMap.get(sub);
            if (subList == null) {
                subList = new ArrayList<>();
                subGroupMap.put(sub, subList);
            }
            // Cell types are appended, so a repeated row adds the type again.
            subList.add(cellType);

            line = reader.readLine();
        }
        reader.close();
    }

    public Set<String> getGroups() {
        return groupMap.keySet();
    }

    public Set<String> getSubGroupsForGroup(String group) {
        return groupMap.get(group);
    }

    public List<String> getCellTypesForSubGroup(String subgroup) {
        return subGroupMap.get(subgroup);
    }

    /**
     * Builds a CellTypeGroups for every prefix in the cell type map, keyed by that prefix.
     */
    public static void main(String[] args) throws Exception {
        TreeMap<String, CellTypeGroups> groupMap = new TreeMap<>();
        PrefixMaps maps = new PrefixMaps();
        TreeMap<String, File> cellTypeMap = maps.getCellTypeMap();
        for (String prefix : cellTypeMap.keySet()) {
            File file = cellTypeMap.get(prefix);
            groupMap.put(prefix, new CellTypeGroups(file));
        }
    }
}
