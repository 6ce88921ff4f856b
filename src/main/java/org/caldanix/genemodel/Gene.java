package org.caldanix.genemodel;

/**
 * Element type of the models' gene sets.
 */
public class Gene {
}
