package org.caldanix.graphstructure;

/**
 * An edge between two Nodes, kept in their in and out lists. Nothing reads its ends yet, so it
 * holds none.
 */
public class Edge {
}
