/*
 * Read-only labeled tree node with integer values and up to two daughters.
 */
package org.caldanix.imaging.binarytree;

public interface BinaryTreeNode {

	public String getLabel();
	public int[] getValues();
	public BinaryTreeNode getLessDaughter();
	public BinaryTreeNode getGreaterDaughter();
	
}
