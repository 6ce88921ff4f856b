/*
 * Builds the expression history along one cell's lineage by putting the recursively built series
 * of each ancestor ahead of the cell's own data. It maps an index back to a cell by taking the
 * covering child's label as a cell name. It resolves that name against the leaf or its named
 * parents.
 */
package org.caldanix.expression;

import org.caldanix.beans.EmbryoCell;

public class ExpressionTimeSeries extends CompositeTimeSeries {

	public ExpressionTimeSeries(String label) {
		super(label);
	}
	
	public ExpressionTimeSeries(ExpressionTimeSeries ets) {
		this(ets.label);
		// Shares the source's child list rather than copying it, so inserting into either changes
		// both.
		list = ets.list;
		leaf = ets.leaf;
	}
		
	public EmbryoCell getCellByIndex(int index) {
		String name = getLabel(index);
		return getCell(name);
	}
	
	public EmbryoCell getCell(String cellName) {
		if (leaf.getName().equals(cellName)) return leaf;
		return leaf.getParentByName(cellName);
	}
	
	public static ExpressionTimeSeries factory(EmbryoCell leaf) {
		ExpressionTimeSeries ret = new ExpressionTimeSeries(leaf.getName());
		ret.setLeaf(leaf);
		CellDataTimeSeries cdts = leaf.getExpTimeSeries();
		ret.insert(cdts);
		Object obj = leaf.getParent();
		// Recursion stops at the first parent that is not an EmbryoCell; for leaf L, parent P and
		// grandparent G the order becomes G, P, L.
		if (obj instanceof EmbryoCell) {
			EmbryoCell parent = (EmbryoCell)obj;
			ExpressionTimeSeries parTS = factory(parent);
			ret.insert(parTS);
		}

		return ret;
	}
	
	public static ExpressionTimeSeries factory(EmbryoCell leaf, String type) {
		ExpressionTimeSeries ret = new ExpressionTimeSeries(leaf.getName());
		ret.setLeaf(leaf);
		// The leaf's data is built for the given type, while ancestors come from factory(parent)
		// with their default data.
		CellDataTimeSeries cdts = new CellDataTimeSeries(leaf,type);
		ret.insert(cdts);
		Object obj = leaf.getParent();
		if (obj instanceof EmbryoCell) {
			EmbryoCell parent = (EmbryoCell)obj;
			ExpressionTimeSeries parTS = factory(parent);
			ret.insert(parTS);
		}

		return ret;
	}
	
	public void setLeaf(EmbryoCell cell) {
		leaf = cell;
	}
	
	public EmbryoCell getLeaf() {
		return this.leaf;
	}

	EmbryoCell leaf;

}
