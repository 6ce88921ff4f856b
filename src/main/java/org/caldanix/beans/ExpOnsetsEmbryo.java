/*
 * An embryo lineage whose cells carry expression onsets that are loaded from the database, edited
 * in memory and written back. setExpressionOnsets clears every cell and then attaches each onset
 * with the changed flag off. Only later edits mark a cell as changed. The report and save methods
 * recurse through the less and greater daughters and act only on changed cells. A null onset there
 * means the row is deleted, and any other onset saves itself.
 */
package org.caldanix.beans;

import java.io.PrintStream;
import java.util.HashMap;

import org.caldanix.db.MySql;
import org.caldanix.expression.CellDataTimeSeries;
import org.caldanix.expression.ExpressionOnset;

public class ExpOnsetsEmbryo extends SeriesEmbryo {

    MySql db;

    /**
     * sulston.sulstonize runs on the built tree before the onsets are loaded and attached.
     */
    public ExpOnsetsEmbryo(MySql db, String seriesID,  String type, SulstonEmbryo sulston) throws Exception {
        this(db, seriesID, type);
        sulston.sulstonize(this);
        setExpressionOnsets();
    }


    public ExpOnsetsEmbryo(MySql db, String seriesID,  String type) throws Exception {
        super(new SeriesMetaData(db, seriesID), seriesID, type);
        this.db = db;
    }

    /**
     * Builds from nuclei already in hand; no onsets are loaded here, so the cells keep none until
     * setExpressionOnsets is called.
     */
    public ExpOnsetsEmbryo(MySql mysql, SeriesNuclei nucs, Integer limit, String type) {
        super(nucs, limit, type);
        this.db = mysql;
    }
    
    public final void setExpressionOnsets() throws Exception {
        HashMap<String,ExpressionOnset> map = ExpressionOnset.getOnsetsFromDB(db, seriesNuclei.getID());
        setExpressionOnsets(map);
    }
    
    public HashMap<String,ExpressionOnset> getAllOnsets() {
        HashMap<String,ExpressionOnset> ret = new HashMap<>();
        // The result is keyed by cell name and omits cells without an onset; the walk starts at
        // the children of root, so root itself is never visited.
        int n = root.getChildCount();
        for (int i=0; i<n; i++) {
            EmbryoCell child = (EmbryoCell)root.getChildAt(i);
            getCellOnsets(child, ret);
        }
        return ret;
    }
    
    private void getCellOnsets(EmbryoCell cell, HashMap<String,ExpressionOnset> map) {
        ExpressionOnset onset = cell.getExpTimeSeries().getExprOnset();
        if (onset != null) {
            map.put(cell.getName(), onset);
        }
        EmbryoCell less = (EmbryoCell)cell.getLessDaughter();
        if (less != null) {
            getCellOnsets(less, map);
        }
        EmbryoCell great = (EmbryoCell)cell.getGreaterDaughter();
        if (great != null) {
            getCellOnsets(great, map);
        }
    }
    
    public void clearOnsets() {
        int n = root.getChildCount();
        for (int i=0; i<n; i++) {
            EmbryoCell child = (EmbryoCell)root.getChildAt(i);
            clearOnsets(child);
        }
    }
    
    public void clearOnsets(EmbryoCell cell) {
        CellDataTimeSeries cdts = cell.getExpTimeSeries();
        cdts.setExprOnset(null,false); // does not set the Changed property
        EmbryoCell less = (EmbryoCell)cell.getLessDaughter();
        if (less != null) {
            clearOnsets(less);
        }
        EmbryoCell great = (EmbryoCell)cell.getGreaterDaughter();
        if (great != null) {
            clearOnsets(great);
        }
    }
    
    public final void setExpressionOnsets(HashMap<String,ExpressionOnset> map) {
        // Clearing first means any cell not named in the new map ends up with no onset.
        clearOnsets();
        try {
            // Each onset goes to the first child of root whose subtree holds its cell; an onset
            // matching no subtree is silently dropped.
            for (ExpressionOnset onset : map.values()) {
                int n = root.getChildCount();
                for (int i=0; i<n; i++) {
                    EmbryoCell child = (EmbryoCell)root.getChildAt(i);
                    if (setOnset(child, onset)) { // onset has been set
                        break;
                    }
                }
            }
        }
        catch(Exception exc) {
            // An exception stops assignment partway: onsets already placed stay set and the rest
            // are not applied.
            exc.printStackTrace();
        }
    }
    
    private boolean  setOnset(EmbryoCell root, ExpressionOnset expOnset) throws Exception {
        EmbryoCell cell = root.getDescendent(expOnset.getCell()); // get the descendant of this Root from which the given cell descends
        if (cell != null) {
            CellDataTimeSeries cdts = cell.getExpTimeSeries();
            cdts.setExprOnset(expOnset,false); // there has been no change so the Changed property should be false
            return true;
        }
         return false;  
    }
    
    public void reportOnsetChanges(PrintStream stream) {
        for (EmbryoCell rt : roots) {
            reportOnsetChanges(stream, rt);
        }    
    }
    
    public void reportOnsetChanges(PrintStream stream, EmbryoCell cell) {
        // One line per changed cell: "S1 : ABa removed" for a cleared onset, or "S1 :
        // ABa,35.000000" with the onset's Sulston time.
        if (cell.getExpTimeSeries().getChanged()) {
            ExpressionOnset onset = cell.getExpTimeSeries().getExprOnset();
            if (onset==null) {
                stream.printf("%s : %s removed\n", seriesNuclei.seriesID, cell.getName());
            }
            else {
                stream.printf("%s : %s,%f\n", seriesNuclei.seriesID, cell.getName(), onset.getSulston());
            }
        }
        EmbryoCell less = (EmbryoCell)cell.getLessDaughter();
        if (less != null) {
            reportOnsetChanges(stream, less);
        }
        EmbryoCell great = (EmbryoCell)cell.getGreaterDaughter();
        if (great != null) {
            reportOnsetChanges(stream, great);
        }
    }
    
    public void saveOnsetChanges() throws Exception {
        for (EmbryoCell rt : roots) {
            saveOnsetChanges(rt);
        }    
    }
    
    public void saveOnsetChanges(EmbryoCell cell) throws Exception {
        if (cell.getExpTimeSeries().getChanged()) {
            ExpressionOnset onset = cell.getExpTimeSeries().getExprOnset();
            if (onset==null) { // need to remove entry
                // Both values go through sqlEscape before being placed inside the quoted literals.
                String sql = String.format("delete from Onsets where Series='%s' and Cell='%s'", sqlEscape(seriesNuclei.seriesID), sqlEscape(cell.getName()));
                db.execute(sql);
            }
            else { // need to add entry
                // The changed flag is not reset here, so a second save repeats the same deletes
                // and inserts.
                cell.getExpTimeSeries().getExprOnset().saveToDB(db);
            }
        }
        EmbryoCell less = (EmbryoCell)cell.getLessDaughter();
        if (less != null) {
            saveOnsetChanges(less);
        }
        EmbryoCell great = (EmbryoCell)cell.getGreaterDaughter();
        if (great != null) {
            saveOnsetChanges(great);
        }
    }

    // escapes a value for use inside a single-quoted SQL literal
    private static String sqlEscape(String value) {
        if (value == null) {
            return null;
        }
        // Example: a'b becomes a''b and a\b becomes a\\b; a null value stays null, which
        // String.format prints as the text null.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
