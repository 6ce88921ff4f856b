/*
 * A scatter plot whose points carry gene names, in the same order as the rows of _XY, so that
 * registered listeners can be told which genes the plot holds.
 */
package org.caldanix.LMS.dataframe;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.math.plot.plots.ScatterPlot;

public class GeneScatterPlot extends ScatterPlot {

	String[] geneNames;
	ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public GeneScatterPlot(String name,Color color,double[][] _XY,String[] geneNames) {
		super(name,color,_XY);
		this.geneNames = geneNames;
		note_precision = 3;
	}
	
	public void addChangeListener(ChangeListener listen) {
		listeners.add(listen);
	}
	
	/**
	 * Each listener gets a fresh ChangeEvent whose source is the gene name array, not the plot.
	 */
	public void notifyListeners() {
		for (ChangeListener listener : listeners) {
			ChangeEvent e = new ChangeEvent(this.geneNames);
			listener.stateChanged(e);
		}
	}
}
