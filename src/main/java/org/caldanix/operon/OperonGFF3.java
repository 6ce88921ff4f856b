/*
 * Parses a GFF3 file of operon records, storing each record under its Name attribute and building
 * a reverse map from each gene listed in its genes attribute to the operon names that list it. The
 * genes attribute comes back either as a single String or as a list, and both the constructor and
 * getGenes(String) accept either form. main prints every operon that contains a gene belonging to
 * more than one operon.
 */
package org.caldanix.operon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.caldanix.gene.model.Annotation;
import org.caldanix.gene.model.AnnotationGFF;

public class OperonGFF3
{
    /**
     * geneMap maps a gene name to the operon names listing it, in file order; operonMap maps an
     * operon name to its parsed record.
     */
    TreeMap<String,List<String>> geneMap = new TreeMap<>();
    TreeMap<String,Annotation> operonMap = new TreeMap<>();
    File gff3;

    public OperonGFF3(File gffFile) throws Exception
    {
        gff3 = gffFile;
        BufferedReader reader = new BufferedReader(new FileReader(gff3));
        // Every line but the header and comment lines ('#') is parsed as a GFF record.
        for (String line = reader.readLine(); line != null; line = reader.readLine())
        {
            if (line.startsWith("#")) continue;
            String[] tokens = line.split("\t");
            Annotation annot = new AnnotationGFF(tokens);
            String id = (String)annot.getAttributeValue("Name");
            // A repeated Name replaces the earlier record here, yet its genes still gain the same
            // ID again in geneMap.
            operonMap.put(id, annot);
            Object genesAttr = annot.getAttributeValue("genes");
            ArrayList<String> genes;
            // A single gene yields a String and is wrapped in a one-element list; any other value
            // is cast to ArrayList.
            if (genesAttr instanceof String)
            {
                genes = new ArrayList<>();
                genes.add((String)genesAttr);
            }
            else
            {
                genes = (ArrayList)genesAttr;
            }
            for (Object obj : genes)
            {
                String gene = (String)obj;
                List<String> opList = geneMap.get(gene);
                if (opList == null)
                {
                    opList = new ArrayList<>();
                    geneMap.put(gene, opList);
                }
                opList.add(id);
            }
        }
        reader.close();
    }
    public List<String> getOperons(String gene)
    {
        // Returns null for a gene that no operon lists.
        return geneMap.get(gene);
    }
    public List<String> getGenes(String operonID)
    {
        // Returns null for an unknown operon name.
        Annotation annot = operonMap.get(operonID);
        List<String> genes = null;
        if (annot != null)
        {
            Object obj = annot.getAttributeValue("genes");
            if (obj instanceof String)
            {
                genes = new ArrayList<>();
                genes.add((String)obj);
            }
            else
            {
                genes = (List) obj;
            }
        }
        return genes;
    }
    public Set<String> getOperonIds()
    {
        // Both key sets are sorted, live views of the maps.
        return operonMap.keySet();
    }
    public Set<String> getGenes()
    {
        return geneMap.keySet();
    }
    public static void main(String[] args) throws Exception
    {
        OperonGFF3 opFile = new OperonGFF3(new File("/net/labstore/vol9/References/WS260/operons.gff3"));
        for (String gene : opFile.getGenes())
        {
            List<String> operonList = opFile.getOperons(gene);
            // Every gene key has a non-empty list because lists are created only when a gene is
            // added.
            if (operonList.size() > 1)
            {
                for (String operon : operonList)
                {
                    List<String> geneList = opFile.getGenes(operon);
                    System.out.printf("Operon: %s\n", operon);
                    for (String g : geneList)
                    {
                        System.out.printf("\tGene: %s\n", g);
                    }

                }
            }

        }



    }
}
