package org.caldanix.expression;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.caldanix.beans.EmbryoCell;

/**
 * One cell's expression values over its life, and the onset placed on the cell, if any
 */
public class CellDataTimeSeries extends SimpleTimeSeries {

	public CellDataTimeSeries(EmbryoCell cell, String type) {
		super(cell.getExpression(type), cell.getName());
		this.cell = cell;
	}

	public int[] getValues() {
		return values;
	}

	public EmbryoCell getCell() {
		return cell;
	}

	public ExpressionOnset getExprOnset() {
		return onset;
	}

	/**
	 * changed marks an onset that differs from the database's
	 */
	public void setExprOnset(ExpressionOnset onset, boolean changed) {
		this.onset = onset;
		this.changed = changed;
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listen : listeners) listen.stateChanged(event);
	}

	public boolean getChanged() {
		return changed;
	}

	public void addOnsetListener(ChangeListener listen) {
		listeners.add(listen);
	}

	EmbryoCell cell;
	ExpressionOnset onset = null;
	boolean changed = false;
	ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
}
