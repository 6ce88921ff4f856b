/*
 * Builds the cell lineage forest of one imaged series. The constructor chain goes from a database
 * and series id to its Imaged row, then to the nuclei read from that row's edit zip. It ends with
 * one EmbryoCell per nucleus that has no predecessor, each added under a Swing tree root named by
 * the series id. Every query walks the roots array, gathering leaves, all cells, the cells alive
 * at a time or those on a plane. totalExpression also reads background pixels from the database to
 * correct each cell's expression.
 */
package org.caldanix.beans;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;

import org.caldanix.db.MySql;
import org.caldanix.universalimaging.Embryo;

/**
 * The cell lineage trees of an imaged series, built from its AceTree nuclei
 */
public class SeriesEmbryo implements Embryo {

    DefaultMutableTreeNode root;    // its children are the root cells
    EmbryoCell[] roots;
    SeriesNuclei seriesNuclei;

    public SeriesEmbryo(MySql db, String id, String type) throws Exception {
        this(new SeriesMetaData(db, id), id, type);
    }

    public SeriesEmbryo(SeriesMetaData md, String id, String type) throws Exception {
        // The edited time points serve as the time limit, which is passed on to each EmbryoCell.
        this(readNuclei(md, id), md.getEditedTimePoints(), type);
    }

    public SeriesEmbryo(SeriesNuclei nucs, Integer limit, String type) {
        this(new DefaultMutableTreeNode(nucs.getID()), nucs, limit, type);
    }

    /**
     * Each nucleus without a predecessor (up to the limit) starts a root cell under the given root.
     */
    public SeriesEmbryo(DefaultMutableTreeNode root, SeriesNuclei nucs, Integer limit, String type) {
        this.root = root;
        this.seriesNuclei = nucs;
        ArrayList<EmbryoCell> list = new ArrayList<EmbryoCell>();
        for (TimePointNucleus nuc : nucs.firstNuclei()) {
            // A null limit keeps every first nucleus; otherwise a nucleus that starts after the
            // limit starts no root cell.
            if (limit != null && nuc.getTime() > limit) continue;
            // Each cell goes both into the Swing tree and into roots, so both hold the same root
            // cells in the order firstNuclei gives.
            EmbryoCell cell = new EmbryoCell(this, nuc, limit, type);
            root.add(cell);
            list.add(cell);
        }
        roots = list.toArray(new EmbryoCell[0]);
    }

    static SeriesNuclei readNuclei(SeriesMetaData md, String id) throws Exception {
        SeriesNuclei nucs = new SeriesNuclei(id);
        nucs.readZipFile(new File(md.getEditZip()));
        return nucs;
    }

    public DefaultMutableTreeNode getRoot() {
        return root;
    }

    @Override
    public EmbryoCell[] getRoots() {
        return roots;
    }

    @Override
    public EmbryoCell getCell(String name) {
        // Searches root by root and returns the first match, or null when no root has a descendant
        // of that name.
        for (EmbryoCell r : roots) {
            EmbryoCell cell = r.getDescendent(name);
            if (cell != null) return cell;
        }
        return null;
    }

    @Override
    public String getID() {
        return seriesNuclei.getID();
    }

    public EmbryoCell[] getAllLeaves() {
        ArrayList<EmbryoCell> ret = new ArrayList<EmbryoCell>();
        for (EmbryoCell r : roots) ret.addAll(EmbryoCell.getLeaves(r));
        return ret.toArray(new EmbryoCell[0]);
    }

    public TreeSet<EmbryoCell> getAllCells() {
        // A TreeSet depends on EmbryoCell's ordering, so cells that compare equal are kept only
        // once.
        TreeSet<EmbryoCell> ret = new TreeSet<EmbryoCell>();
        for (EmbryoCell r : roots) ret.addAll(r.getAllCells());
        return ret;
    }

    public EmbryoCell[] getCellsAtTime(int time) {
        ArrayList<EmbryoCell> ret = new ArrayList<EmbryoCell>();
        for (EmbryoCell r : roots) ret.addAll(EmbryoCell.getCellsAtTime(r, time));
        return ret.toArray(new EmbryoCell[0]);
    }

    // number of cells alive at each time from 0 to the end time
    public List<Integer> cellCountByTime() {
        ArrayList<Integer> ret = new ArrayList<Integer>();
        // With end time 3 the list holds four counts, for times 0 through 3, and each count scans
        // the whole forest again.
        int end = getEndTime();
        for (int t=0; t<=end; t++) ret.add(getCellsAtTime(t).length);
        return ret;
    }

    public int getEndTime() {
        // Starting at 0 means an embryo with no roots reports end time 0.
        int ret = 0;
        for (EmbryoCell r : roots) ret = Math.max(ret, r.maxEndTime());
        return ret;
    }

    @Override
    public int maxExpression() {
        // With no cells or no values, Integer.MIN_VALUE is returned unchanged.
        int ret = Integer.MIN_VALUE;
        for (EmbryoCell cell : getAllCells()) {
            for (int v : cell.getValues()) ret = Math.max(ret, v);
        }
        return ret;
    }

    public double minExpression() {
        // The minimum is kept as an int and widened to double on return; with no values the result
        // is Integer.MAX_VALUE.
        int ret = Integer.MAX_VALUE;
        for (EmbryoCell cell : getAllCells()) {
            for (int v : cell.getValues()) ret = Math.min(ret, v);
        }
        return ret;
    }

    /**
     * Background-corrected expression summed over the cells at a time; the background is the mean
     * of the series' background pixels at that time in the ImagePixel table, 0 if it has none.
     */
    public CummulativeExpression totalExpression(MySql db, int time) {
        int back = 0;
        try {
            PreparedStatement ps = db.getStatement("select Background from ImagePixel where Series=? and TimeIndex=?");
            ps.setString(1, getID());
            ps.setInt(2, time);
            ResultSet rs = ps.executeQuery();
            // Each row's Background holds comma-separated pixel values, and all of them are pooled
            // for an integer mean. For example, rows "10,20" and "30" give a sum of 60 over 3
            // pixels, so the background is 20.
            long sum = 0;
            long n = 0;
            while (rs.next()) {
                String pixels = rs.getString(1);
                if (pixels == null || pixels.isEmpty()) continue;
                for (String p : pixels.split(",")) {
                    sum += Integer.parseInt(p);
                    n++;
                }
            }
            if (n > 0) back = (int)(sum / n);
        }
        catch (Exception exc) {
            // A database or parse failure is printed, and back stays 0 because it is assigned only
            // after all rows are read, so the totals go uncorrected.
            exc.printStackTrace();
        }
        EmbryoCell[] cells = getCellsAtTime(time);
        double total = 0.;
        for (EmbryoCell cell : cells) total += cell.backgroundCorrectedExpression(time, back);
        // Carries the time, the number of cells alive then and their summed corrected expression.
        return new CummulativeExpression(time, cells.length, total);
    }

    public EmbryoCell[] getCellsAtTimePlane(int time, int plane, double zres) {
        ArrayList<EmbryoCell> ret = new ArrayList<EmbryoCell>();
        for (EmbryoCell cell : getCellsAtTime(time)) {
            // zres goes to the cell, which decides whether it lies on that plane at that time.
            if (cell.onPlane(time, plane, zres)) ret.add(cell);
        }
        return ret.toArray(new EmbryoCell[0]);
    }
}
