/*
 * Builds a reference cell lineage and uses it to rescale other embryos. The constructor reads
 * metadata for a fixed series from the database, reads the nuclei from the edit zip file that the
 * metadata names, and builds a SeriesEmbryo rooted at a cell "P0" at time 0. While the static fate
 * map is still null, it also fills that map from a comma-separated text file, and all instances
 * then share it. The reference tree answers lookups by cell name, root, leaves and ancestors. The
 * sulstonize methods fit one lifetime ratio between another embryo and this reference, then hand
 * that ratio to each cell of the other embryo.
 */
package org.caldanix.beans;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.caldanix.db.MySql;
import org.caldanix.universalimaging.Cell;
import org.caldanix.universalimaging.Embryo;

/**
 * Construct a set of EmbryoCell objects based on a sulston file 
 */
public class SulstonEmbryo implements org.caldanix.universalimaging.Sulston {

    /**
     * Series key passed to SeriesMetaData.fromSQL; it selects the edit zip file and the edited
     * time points that the constructor loads.
     */
    String sulstonSeries = "20081128_sulston";
    /**
     * Shared by every instance and filled only by the first constructor call that finds it null;
     * later instances reuse it without rereading the file.
     */
    static Map<String,String> cellFates = null;
    
    /**
     * Prints each leaf numbered from 1, then one "time,count" line per entry of cellCountByTime,
     * then dumps every leaf whose end time is not 550.
     */
    public static void main(String[] argv) {
        try {
            PrintWriter pw = new PrintWriter(System.out);
            MySql db = MySql.getMySql();
            SulstonEmbryo emb = new SulstonEmbryo(db);
            
            EmbryoCell[] allcells = emb.getEmbryo().getAllLeaves();
            
            int i=1, n = allcells.length;
            for (EmbryoCell cell : allcells) {
                System.out.printf("%d  %s\n",i,cell.getName());
                i++;
            }

            // The list index j is printed as the time point, so entry 0 is the count at time 0.
            List counts = emb.getEmbryo().cellCountByTime();
            for (int j=0; j<counts.size(); j++) {
                System.out.printf("%d,%d\n",j ,counts.get(j));
            }
            
            EmbryoCell[] leaves = emb.embryo.getAllLeaves();
            for (EmbryoCell l : leaves) {
                if (l.getEndTime() == 550) {
                    continue;
                }
                l.dump(pw);
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    
    public SulstonEmbryo() throws Exception {
        this(MySql.getMySql());
    }
    
    public SulstonEmbryo(MySql db) throws Exception {
        this(db,null);
    }
    
    /**
     * With a null limit the embryo spans the edited time points from the metadata; otherwise the
     * caller's limit is passed in its place.
     */
    public SulstonEmbryo(MySql db, Integer limit) throws Exception {
        
        this.db = db;
        SeriesMetaData md = new SeriesMetaData();
        md.fromSQL(db, sulstonSeries);

        String zipFile = md.getEditZip();

        SeriesNuclei nucs = new SeriesNuclei("Sulston");
        nucs.readZipFile(new File(zipFile));

        if (limit == null) {
            embryo = new SeriesEmbryo(new EmbryoCell("P0",0),nucs,md.getEditedTimePoints(),"raw");
        }
        else {
            embryo = new SeriesEmbryo(new EmbryoCell("P0",0),nucs,limit,"raw");
        }
        
        // now read the cell name to fate file
        if (cellFates == null) {
            cellFates = new TreeMap<>();
            BufferedReader reader = new BufferedReader(new FileReader("/nfs/labshare/user1/sulston/tissues.txt"));
            String line = reader.readLine();
            while (line != null) {
                // Blank lines are skipped; every other line needs at least two comma-separated
                // fields or the split indexing throws, and a repeated cell name keeps the fate
                // from its last line.
                if (line.equals("")) {
                    line = reader.readLine();
                    continue;
                }
                String[] tokens = line.split(",");
                cellFates.put(tokens[0].trim(),tokens[1].trim());
                line = reader.readLine();
            }
        }
    }
    
    /**
     * Return the set of fates to which a cell leads
     * @param cellName
     * @return 
     */
    public Set<String> getCellFates(String cellName) {
        
        // Collects the fates of all leaves under the named cell; an unknown cell name or leaves
        // with no fate entry add nothing, and the TreeSet removes duplicates and sorts the result.
        TreeSet<String> ret = new TreeSet<>();
        EmbryoCell cell = embryo.getCell(cellName);
        if (cell != null) {
            EmbryoCell[] leaves = cell.getLeaves();
            for (EmbryoCell leaf : leaves) {
                String fate = cellFates.get(leaf.getName());
                if (fate != null) {
                    ret.add(fate);
                }
            }
        } 
        return ret;
    }
    
    @Override
    public boolean sulstonize(Embryo embryo) {
        // The ratio is fitted once over the whole embryo and reused for every root; a failing root
        // makes the result false but does not stop the remaining roots.
        double ratio = sulstonRatio(embryo);
        boolean ret = true;
        for (Cell root : embryo.getRoots()) {
            if (!sulstonize(root, ratio)) {
                ret = false;
            }
        }        
        return ret;
    }
    
    /**
     * Recursively sulstonize all of the descendents of a cell and then sulstonize the cell. If 
     * both operations are successful return true else false
     * @param cell
     * @param averageRatio
     * @return true if sulstonize is working perfectly
     */
    public boolean sulstonize(Cell cell,double averageRatio) {
        // Post-order: all descendants are processed before the cell itself, and a failure in one
        // branch does not stop the others.
        boolean ret = true;
        Cell[] childrenCells = cell.getChildrenCells();
        if (childrenCells.length > 0) {
            for (int i=0; i<childrenCells.length; i++) {
                if (!sulstonize(childrenCells[i],averageRatio)) {
                    ret = false;
                }
            }
        }
        if (!cell.sulstonize(this, averageRatio)) {
            ret = false;
        }
        return ret;
    }
    
    @Override
    public double sulstonRatio(Embryo embryo) {
        // Regression without intercept, so the slope is sum(x*y)/sum(x*x) with x the given
        // embryo's lifetime and y the reference lifetime; lifetimes 10 and 20 against reference 15
        // and 30 give 750/500 = 1.5.
        SimpleRegression reg = new SimpleRegression(false);
        for (Cell rootCell : embryo.getRoots()) {
            // Assumes every root of the given embryo is an EmbryoCell.
            TreeSet<EmbryoCell> cells = ((EmbryoCell)rootCell).getAllCells();
            for (EmbryoCell cell : cells) {
                // Leaves and roots are left out of the fit, as are cells whose name is missing
                // from the reference.
                if (cell.isLeaf() || cell.isRoot()) {
                    continue;
                }
                int cellTime = cell.getEndTime() - cell.getStartTime();
                EmbryoCell sulstonCell = this.embryo.getCell(cell.getName());
                int sulstonTime = 0;
                if (sulstonCell != null) {
                    // If the reference lifetime cannot be computed, the point is still added with
                    // a reference time of 0.
                    try {
                        sulstonTime =  sulstonCell.getEndTime() - sulstonCell.getStartTime();
                    } 
                    catch (Exception exc) {
                    }                                                                
                    
                    reg.addData(cellTime, sulstonTime);
                }
            }
        }        
        // With fewer than two points SimpleRegression reports NaN as the slope.
        return reg.getSlope();
    }

    MySql db = null;
    /**
     * The reference tree; every lookup method below delegates to it.
     */
    SeriesEmbryo embryo;
    
    @Override
    public Cell getRoot() {
        return (Cell)embryo.getRoot();
    }
    
    public EmbryoCell getRootCell() {
        return (EmbryoCell)embryo.root;
    }
    
    @Override
    public Cell getCell(String cellName) {
        return embryo.getCell(cellName);
    }
    
    @Override
    public Cell[] getRoots() {
        return embryo.getRoots();
    }
    
    public boolean hasChild(String name) {
        return embryo.getCell(name) != null;
    }
    
    public int getLeafCount(String cellName) {
        EmbryoCell cell = embryo.getCell(cellName);
        return EmbryoCell.getLeaves(cell).size();
    }
 
    /**
     * 
     * @param cellName
     * @return a list of the cellName and all of its ancestors
     */
    public List<String> ancestors(String cellName) {
        // The list starts with the name itself, so the root yields a one-element list; for any
        // other cell the names from getAncestors follow in the order that method returns them.
        ArrayList<String> ret = new ArrayList<>();
        ret.add(cellName);
        String rootName = (String)embryo.getRoot().getUserObject();
        if (rootName.equals(cellName)) {
            return ret;
        }
        EmbryoCell cell = embryo.getCell(cellName);
        ArrayList<EmbryoCell> ancestors = cell.getAncestors();
        for (EmbryoCell ancestor : ancestors) {
            ret.add(ancestor.getName());
        }
        return ret;
    }

    public SeriesEmbryo getEmbryo() {
        return embryo;
    }
    
    @Override
    public int maxExpression() {
        return 0;
    }

    @Override
    public String getID() {
        return embryo.getID();
    }
}
