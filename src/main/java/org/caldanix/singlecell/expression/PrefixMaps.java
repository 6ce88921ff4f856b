/*
 * Maps short dataset labels to files on a shared volume, and builds worm expression matrices from
 * some of them. Four public static TreeMaps are filled once by a static initializer when the class
 * is first used, before any static method can run. The instance getters return these same shared
 * maps, and getWormExpressionMatrices reads exprMatrixMap to construct SingleCellExprMat objects.
 * Keys are case-sensitive, and iteration follows natural String order, so "Adult" comes before
 * "Emb", and "Emb" before "L2".
 */
package org.caldanix.singlecell.expression;

import java.io.File;
import java.util.TreeMap;

public class PrefixMaps {

    /**
     * Holds no instance state, so every instance sees the same static maps.
     */
    public       PrefixMaps(){};

    /**
     * Returns the shared static map itself, not a copy, so a put or remove through it is visible
     * to every caller and to getWormExpressionMatrices.
     */
    public TreeMap<String, File> getExpressionMap()
    {
        return(this.exprMatrixMap);
    }

    public TreeMap<String, File> getCellTypeMap()
    {
        return(this.cellTypeMap);
    }

    /**
     * Only "Emb" and "L2" have entries here, so get with any other label returns null.
     */
    public TreeMap<String, File> getSignedDistanceMatrixMap()
    {
        return(this.signdistMatrixMap);
    }


    /**
     * Builds three matrices keyed by label and returns a new map, so callers can change it freely.
     * A constructor exception propagates, and no partial map is returned.
     */
    public static TreeMap<String,SingleCellExprMat> getWormExpressionMatrices() throws Exception
    {
        TreeMap<String,SingleCellExprMat> ret = new TreeMap<>();
        // Emb and L2 pass the same three integer arguments to the constructor unchanged; Adult
        // passes a different set.
        ret.put("Emb",new SingleCellExprMat(exprMatrixMap.get("Emb"),1,2,5));
        ret.put("L2", new SingleCellExprMat(exprMatrixMap.get("L2"),1,2,5));
        // If "Adult" were removed from exprMatrixMap, get would return null and that null would be
        // passed to the constructor.
        ret.put("Adult",new SingleCellExprMat(exprMatrixMap.get("Adult"),0,3,2));
        return(ret);
    }



    /**
     * These four fields are declared before the static block. Their initializers therefore run
     * first, and the puts below find non-null maps.
     */
    public static TreeMap<String, File> exprMatrixMap    = new TreeMap<>();
    public static TreeMap<String, File> distMatrixMap    = new TreeMap<>();
    public static TreeMap<String, File> signdistMatrixMap = new TreeMap<>();
    public static TreeMap<String, File> cellTypeMap      = new TreeMap<>();
    static {
        // Creating a File does not touch the disk. A missing or unreadable path only fails later,
        // when a reader opens it.
        exprMatrixMap.put("L2", new File("/net/labshare/vol6/Table_S14.tsv.gz"));
        exprMatrixMap.put("Emb", new File("/net/labshare/vol6/Table_S7.tsv.gz"));
        exprMatrixMap.put("Adult", new File("/net/labshare/vol6/files_for_analysis/YA.prcnt_tpm_bootstrap_v2_corrected.csv"));
        exprMatrixMap.put("Lineage", new File("/net/labshare/vol6/files_for_analysis/aax1971_Table_S8_mod.tsv"));
        exprMatrixMap.put("FlyEmb", new File("/net/labshare/vol6/files_for_analysis/fly_exp_matrix_FBgn.tsv"));
        exprMatrixMap.put("FlyEmb2", new File("/net/labshare/vol9/ChipSeqPipeline/fly_exp_matrix_PCA300_cell.type.2_no_doubletons_FBgn.tsv"));
        exprMatrixMap.put("FlyEmb3", new File("/net/labshare/vol9/ChipSeqPipeline/fly_exp_matrix.cell.type.3.final_FBgn.tsv"));
        exprMatrixMap.put("FlyEmb4", new File("/net/labshare/vol9/ChipSeqPipeline/fly_exp_matrix_renamed_and_clean_with_83_cell_types_FBgn.tsv"));
        exprMatrixMap.put("FlyEmb5", new File("/net/labshare/vol9/ChipSeqPipeline/fly_pca300_vers3.final.annotation.bootstrapTPM.tsv"));
        exprMatrixMap.put("Larva1", new File("/net/labshare/vol9/larvaExpr/L1.cell.gene.tpm.tsv"));
        exprMatrixMap.put("Larva2", new File("/net/labshare/vol9/larvaExpr/L2.cell.gene.tpm.tsv"));
        exprMatrixMap.put("Larva3", new File("/net/labshare/vol9/larvaExpr/L3.cell.gene.tpm.tsv"));
        exprMatrixMap.put("Larva4", new File("/net/labshare/vol9/larvaExpr/L4.cell.gene.tpm.tsv"));
        exprMatrixMap.put("Larva3Seam", new File("/net/labshare/vol9/larvaExpr/L3.Seam_Cluster_Gene_Cluster.tpm.tsv"));
        exprMatrixMap.put("Larva3Hypo", new File("/net/labshare/vol9/larvaExpr/L3.hypodermis_Cluster_Gene_Cluster.tpm.tsv"));
        exprMatrixMap.put("Larva4Sperm", new File("/net/labshare/vol9/larvaExpr/L4.Spermatogenesis.Region_Gene_Region.tpm.tsv"));

        // Only the two worm stages with a distance matrix appear here, which is fewer than in the
        // expression map.
        distMatrixMap.put("Emb", new File("/net/labshare/vol6/Emb_S7_geneByTF_SpearmansNonzero"));
        distMatrixMap.put("L2", new File("/net/labshare/vol6/L2_S14_geneByTF_SpearmansNonzero"));

        signdistMatrixMap.put("Emb", new File("/net/labshare/vol6/Emb_S7_geneByTF_SignSpearmansNonzero"));
        signdistMatrixMap.put("L2", new File("/net/labshare/vol6/L2_S14_geneByTF_SignSpearmansNonzero"));

        // Uses the same sixteen labels as exprMatrixMap. A new dataset needs an entry in both
        // maps, or cell-type lookups for it return null.
        cellTypeMap.put("Emb", new File("/net/labshare/vol6/Emb.cell.types.csv"));
        cellTypeMap.put("L2", new File("/net/labshare/vol6/L2.cell.types.csv"));
        cellTypeMap.put("Adult", new File("/net/labshare/vol6/Adult.cell.types.csv"));
        cellTypeMap.put("Lineage", new File("/net/labshare/vol6/files_for_analysis/aax1971_Table_S8_celltypes_groups.csv"));
        cellTypeMap.put("FlyEmb", new File("/net/labshare/vol6/files_for_analysis/flyemb_cellTypes.csv"));
        cellTypeMap.put("FlyEmb2", new File("/net/labshare/vol9/ChipSeqPipeline/flyemb_PCA300_cell.type.2_no_doubletons.csv"));
        cellTypeMap.put("FlyEmb3", new File("/net/labshare/vol9/ChipSeqPipeline/fly_exp_matrix.cell.type.3.final.csv"));
        cellTypeMap.put("FlyEmb4", new File("/net/labshare/vol9/ChipSeqPipeline/fly_exp_matrix_renamed_and_clean_with_83_cell_types.csv"));
        cellTypeMap.put("FlyEmb5", new File("/net/labshare/vol9/ChipSeqPipeline/fly_pca300_vers3.final.annotation.bootstrapTPM_cell_types.csv"));
        cellTypeMap.put("Larva1", new File("/net/labshare/vol9/larvaExpr/L1.cell.gene.tpm.csv"));
        cellTypeMap.put("Larva2", new File("/net/labshare/vol9/larvaExpr/L2.cell.gene.tpm.csv"));
        cellTypeMap.put("Larva3", new File("/net/labshare/vol9/larvaExpr/L3.cell.gene.tpm.csv"));
        cellTypeMap.put("Larva4", new File("/net/labshare/vol9/larvaExpr/L4.cell.gene.tpm.csv"));
        cellTypeMap.put("Larva3Seam", new File("/net/labshare/vol9/larvaExpr/L3.Seam_Cluster_Gene_Cluster.tpm.csv"));
        cellTypeMap.put("Larva3Hypo", new File("/net/labshare/vol9/larvaExpr/L3.hypodermis_Cluster_Gene_Cluster.tpm.csv"));
        cellTypeMap.put("Larva4Sperm", new File("/net/labshare/vol9/larvaExpr/L4.Spermatogenesis.Region_Gene_Region.tpm.csv"));

    }


}
