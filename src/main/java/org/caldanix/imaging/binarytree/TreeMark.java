package org.caldanix.imaging.binarytree;

/**
 * A tick on the line of the node with this label, at the given index into the node's values.
 */
public class TreeMark {

	String label;
	int value;

	public TreeMark(String label, int value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public int getValue() {
		return value;
	}
}
