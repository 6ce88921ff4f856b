/*
 * Loads a tab-separated table of terminal cells and labels from the classpath once, in the
 * constructor. It indexes the table two ways: by lineage name with dots removed, giving the full
 * row, and by the label in column 1, giving every lineage that carries it. allAncestors walks each
 * labeled terminal cell up through a SulstonEmbryo to collect its ancestors. main prints every
 * leaf, then one label and ancestor pair per line.
 */
package org.caldanix.universalimaging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.caldanix.beans.EmbryoCell;
import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.beans.SulstonEmbryo;

public class CellLabels {
    
    TreeMap<String,String[]> map = new TreeMap<>();
    TreeMap<String,List<String>> labelToTerminalLineage = new TreeMap<>();
    
    public CellLabels() throws Exception {
        InputStream stream = this.getClass().getResourceAsStream("/org/caldanix/universalimaging/cell.labels.lineage.cell_deaths2.descr.tsv");
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        for (String line=reader.readLine(); line!=null; line=reader.readLine()) {
            String[] tokens = line.split("\t");
            // Dots are stripped, so getLabel must be given the dotless form; for example, "AB.a"
            // is stored as "ABa". A repeated lineage replaces the earlier row in map but is still
            // appended again to its label's list.
            String termLineage = tokens[0].replace(".", "");
            map.put(termLineage,tokens);
            List<String> list = labelToTerminalLineage.get(tokens[1]);
            if (list == null) {
                list = new ArrayList<>();
                labelToTerminalLineage.put(tokens[1], list);
            }
            list.add(termLineage);
        }
    }
    
    /**
     * Rebuilds the stored line by joining the tokens with tabs. String.split drops trailing empty
     * fields, so trailing tabs are not restored. Returns null for an unknown cell.
     */
    public String getLabel(String cell) {
        String[] tokens = map.get(cell);
        if (tokens != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(tokens[0]);
            for (int i=1; i<tokens.length; i++) {
                builder.append("\t");
                builder.append(tokens[i]);
            }
            return builder.toString();
        }
        return null;
    }
    
    /**
     * The set is a live, sorted view of the label index.
     */
    public Set<String> getAllLabels() {
        return labelToTerminalLineage.keySet();
    }
    
    public List<String> getTerminalLineages(String label) {
        return labelToTerminalLineage.get(label);
    }
    
    /**
     * For each terminal lineage under label, collects that cell and every ancestor up to the root
     * through getParentCell, so a shared ancestor appears once per terminal cell. A terminal name
     * starting with P4 is added as it is, and the walk then starts from P4 itself. Unknown labels
     * and cells are reported on stdout and skipped. The result is empty, never null.
     */
    public List<String> allAncestors(SulstonEmbryo sulston, String label) {
        ArrayList<String> ret = new ArrayList<>();
        SeriesEmbryo emb = sulston.getEmbryo();
        List<String> terminalCells = labelToTerminalLineage.get(label);
        if (terminalCells != null) {
            for (String term : terminalCells) {
                if (term.startsWith("P4")) {
                    ret.add(term);
                    term = "P4";
                }
                EmbryoCell cell = emb.getCell(term);
                if (cell == null) {
                    System.out.printf("terminal cell %s not found for label %s\n", term, label);
                }
                while ( cell != null ) {
                    ret.add(cell.getName());
                    cell = cell.getParentCell();
                }
            }
        }
        else {
            System.out.printf("label %s  not found\n", label);
        }
        return ret;
    }
    
    public static void main(String[] args) throws Exception {
        PrintStream stream = System.out;
        SulstonEmbryo sulstonEmb = new SulstonEmbryo();
        for (EmbryoCell leaves : sulstonEmb.getEmbryo().getAllLeaves()) {
            stream.println(leaves.getName());
        }
        
        CellLabels labels = new CellLabels();
        for (String label : labels.getAllLabels()) {
            List<String> ancestors = labels.allAncestors(sulstonEmb, label);
            for (String ancestor : ancestors) {
                stream.printf("%s\t%s\n", label, ancestor);
            }
        }
    }

}
