/*
 * Recursive helpers over BinaryTreeNode trees, treating a node with no daughters as a leaf.
 */
package org.caldanix.imaging.binarytree;

import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * Depth is the sum of values-array lengths along the deepest path, not a node count: a root
	 * with 3 values whose leaf daughters hold 2 and 5 values gives 3 + 5 = 8.
	 */
	public static int getMaxDepth(BinaryTreeNode node) {
		int l = node.getValues().length;
		if (isLeaf(node)) {
			return l;
		} else if (node.getLessDaughter() == null) {
			return l + getMaxDepth(node.getGreaterDaughter());
		} else if (node.getGreaterDaughter() == null) {
			return l + getMaxDepth(node.getLessDaughter());
		} else {
			return l + Math.max(getMaxDepth(node.getGreaterDaughter()), getMaxDepth(node.getLessDaughter()));
		}
	}
	
	/**
	 * Leaves are collected depth-first with the less branch before the greater one, so the list
	 * runs top to bottom in the vertical layout.
	 */
	public static List<BinaryTreeNode> getLeaves(BinaryTreeNode root) {
		List<BinaryTreeNode> ret = new ArrayList<>();
		if (isLeaf(root)) {
			ret.add(root);
			return ret;
		} else {
			if (root.getLessDaughter() != null) {
				ret.addAll(getLeaves(root.getLessDaughter()));
			}
			if (root.getGreaterDaughter() != null) {
				ret.addAll(getLeaves(root.getGreaterDaughter()));
			}
			return ret;
		}
	}
	
	static boolean isLeaf(BinaryTreeNode node) {
		return node.getLessDaughter() == null && node.getGreaterDaughter() == null;
	}
}
