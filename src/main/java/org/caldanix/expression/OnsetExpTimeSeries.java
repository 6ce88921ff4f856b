package org.caldanix.expression;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.caldanix.beans.EmbryoCell;

/**
 * A leaf's lineage expression series with the onset placed on one of its cells
 */
public class OnsetExpTimeSeries extends ExpressionTimeSeries {

	public OnsetExpTimeSeries(ExpressionTimeSeries ets) {
		super(ets);
	}

	// the onset of the nearest cell of the lineage, leaf first, that has one
	public ExpressionOnset getOnset() {
		EmbryoCell cell = getLeaf().getOnsetCell();
		if (cell == null) return null;
		return cell.getExpTimeSeries().getExprOnset();
	}

	/**
	 * Moves the onset to the cell at the onset's index (null removes it), marking the cell that
	 * held it and the new cell changed; returns the new cell's series, or the old one on removal.
	 */
	public CellDataTimeSeries setOnset(ExpressionOnset onset) {
		CellDataTimeSeries ret = null;
		EmbryoCell old = getLeaf().getOnsetCell();
		if (old != null) {
			ret = old.getExpTimeSeries();
			ret.setExprOnset(null, true);
		}
		if (onset != null) {
			ret = (CellDataTimeSeries)findSeries(onset.getOnset());
			ret.setExprOnset(onset, true);
		}
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listen : listeners) listen.stateChanged(event);
		return ret;
	}

	public void addListener(ChangeListener listen) {
		listeners.add(listen);
	}

	ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
}
