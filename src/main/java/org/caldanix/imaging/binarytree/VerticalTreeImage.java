/*
 * Renders a binary tree left to right on a time axis into an ARGB image, with time ticks,
 * annotations, marks and a title. getImage recursively lays each node out in a vertical band split
 * in proportion to the leaves under each daughter, and drawNode records where leaf labels and node
 * lines landed. getLabelAt, getLeafAt, getRectForCell and mark placement read those recorded maps,
 * so they find nothing until getImage has run. The maps are never cleared, so entries from earlier
 * getImage calls remain. Configure the node image before the line width or color scale, since
 * those are forwarded to it.
 */
package org.caldanix.imaging.binarytree;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.caldanix.beans.EmbryoCell;
import org.caldanix.beans.SulstonEmbryo;
import org.caldanix.expression.image.ExpressionScaleImage;

public class VerticalTreeImage {
		
	/**
	 * Shared by every instance and created on the first construction only.
	 */
	static SulstonEmbryo sulston;
	
	public VerticalTreeImage(String title, BinaryTreeNode r, int height, float timeScale, int labelWidth, double maxTime) throws Exception {
		if (sulston == null) {
			sulston = new SulstonEmbryo();
		}
		this.height = height;
		this.labelWidth = labelWidth;
		root = r;
		this.timeScale = timeScale;
		this.title = title;
		this.maxTime = maxTime;
		// Width fits the whole time range plus the label column: maxTime 300, timeScale 2 and
		// labelWidth 100 give 700 pixels.
		dim = new Dimension((int)(maxTime * timeScale) + labelWidth, height);
		startTime = 0;
		// Roots that are not EmbryoCell instances start at time 0.
		if (root instanceof EmbryoCell) {
			startTime = ((EmbryoCell)root).getSulstonStart();
		}
	}
	
	public BufferedImage getImage() {
		BufferedImage image = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB);
		int treeWidth = dim.width;
		if (labelLeaves) {
			treeWidth -= labelWidth;
		}
		Graphics2D g2 = image.createGraphics();
		g2.setBackground(Color.white);
		g2.clearRect(0, 0, dim.width, dim.height);
		
		
		float leftOffset = 50;
		// The root is shifted right by its start time so the spans line up with the absolute tick
		// marks; the band from 15 to height - 30 leaves room for the title and tick labels.
		drawNode(g2, root, leftOffset + (int)(timeScale * startTime), 15, dim.width, dim.height - 30);
				
		// A tick label every 50 time units at t * timeScale + 50: t = 100 with timeScale 2 lands
		// at x = 250.
		for (double t=0.0;t<maxTime;t+=50.0) {
			float p = (float)t * timeScale + leftOffset;
			g2.setColor(Color.BLACK);
			g2.drawString(Integer.toString((int)t), p, dim.height);		
		}
		
		// Annotations are drawn after the tree so they overlay it.
		for(AnnotationImage annotation: annotations) {
			annotation.drawAnnotation(g2);
		}
		
		// draw the marks
		int del = 8;
		Stroke stroke = new BasicStroke(3);
		g2.setStroke(stroke);
		// Each mark is a 16-pixel vertical stroke placed at value / count along its line: value 3
		// of 12 on a rectangle at x 100, width 80, gives x = 120.
		for(TreeMark mark: marks) {
			Rectangle2D rect = lineLocs.get(mark.getLabel());
			Integer count = valueCounts.get(mark.getLabel());
			double f = (double)mark.getValue() / (double)count;
			int x = (int)(rect.getX() + rect.getWidth() * f);
			int y = (int)(rect.getY() + rect.getHeight()/2.0 - del);
			g2.drawLine(x, y, x, y + 2 * del);
		}
		
		// draw the title
		g2.drawString(title, (int)(1.7 * leftOffset), 12);
		
		return image;
	}
	
	/**
	 * Draws the span for this node, then recurses into the daughters at the span's end, each in
	 * its share of the band from y0 to y1.
	 */
	private void drawNode(Graphics2D g2, BinaryTreeNode node, float x0, float y0, float x1, float y1) {
		float dy = y1 - y0;
		float time = 0.0f;
		// When the node is not an EmbryoCell the exception is printed and time stays 0, giving a
		// zero-length span.
		try {
			time = (float)(((EmbryoCell)node).getSulstonEnd() - ((EmbryoCell)node).getSulstonStart());	
		} catch(Exception exc) {
			exc.printStackTrace();
		}
		float xs = x0;
		float xe = xs + time * timeScale;
		float y = (float)(y0 + dy/2.0);
		BinaryTreeNode lessNode = node.getLessDaughter();
		BinaryTreeNode greatNode = node.getGreaterDaughter();
		float ym = 0;
		// Only nodes with both daughters are split; a node with one daughter is drawn as a leaf
		// and that daughter is not descended into.
		if (lessNode != null && greatNode != null) {
			float leavesUp = Utils.getLeaves(lessNode).size();
			float leavesDn = Utils.getLeaves(greatNode).size();
			// With 3 leaves under the less daughter, 1 under the greater, and a band from 15 to
			// 415, ym = 15 + 400 * 0.75 = 315; the less daughter takes the upper part.
			ym = y0 + dy* (leavesUp/(leavesUp+leavesDn));
			drawNode(g2, lessNode, xe, y0, x1, ym);
			drawNode(g2, greatNode, xe, ym, x1, y1);
			if (labelNodes) {
				g2.setColor(Color.BLACK);
				// The label sits above the line, raised by the current line width.
				g2.drawString(node.getLabel(), xs, y - nodeImage.getLineWidth());
			}
		}
		else {
			if (labelLeaves) {
				g2.setColor(Color.BLACK);
				String leafLabel = node.getLabel();
				// leafLocs is keyed by this extended text, so a lookup by the bare cell name finds
				// it only when no fates were appended.
				if (showCellFates) {
					Set<String> fates = sulston.getCellFates(leafLabel);
					for(String fate: fates) {
						leafLabel += "," + fate;
					}
				}
				g2.drawString(leafLabel, xe, y);
				Rectangle2D r = g2.getFont().getStringBounds(leafLabel, g2.getFontRenderContext());
				// getStringBounds is relative to the text origin, so it is moved to the drawing
				// point (xe, y) for hit testing.
				r.setRect(r.getX() + xe, r.getY() + y, r.getWidth(), r.getHeight());
				leafLocs.put(leafLabel, r);
			}
		}
		
		// draw the horizontal part of the node
 		Rectangle2D.Float nodeRect = new Rectangle2D.Float(x0, y0, xe - xs, y1 - y0);
		nodeImage.drawHorizontal(node, nodeRect, ym, g2);
		// The rectangles are read right after drawHorizontal so they belong to this node; a
		// repeated label overwrites its earlier entry.
		List<LabeledRectangle> rList = nodeImage.getRectangles();
		for(LabeledRectangle lRect: rList) {
			lineLocs.put(lRect.getLabel(), lRect.getRectangle());
			valueCounts.put(node.getLabel(), node.getValues().length);
		}
	}
	
	public void setLabelLeaves(boolean b) {
		labelLeaves = b;
	}
	
	public void setLabelNodes(boolean b) {
		labelNodes = b;
	}
	
	public void setNodeImage(NodeImage ni) {
		nodeImage = ni;
	}
	
	public NodeImage getNodeImage() {
		return nodeImage;
	}
	
	public void addAnnotation(AnnotationImage ann) {
		annotations.add(ann);
	}
	
	/**
	 * Each call adds another scale annotation at (10, 10), 20 wide and at most 500 tall, so
	 * calling it twice draws two scales.
	 */
	public void setColorScale(ColorScale colorScale) {
		this.colorScale = colorScale;
		nodeImage.setColorScale(colorScale);
		ExpressionScaleImage scaleImage = new ExpressionScaleImage();
		scaleImage.setPosition(10, 10);
		scaleImage.setDimension(new Dimension(20, Math.min(500, dim.height)));
		scaleImage.setColorScale(colorScale);
		addAnnotation(scaleImage);
	}
	
	public void setLineWidth(int w) {
		nodeImage.setLineWidth(w);
	}
		
	/**
	 * Returns the first hit in HashMap iteration order, or null when no line rectangle contains
	 * the point.
	 */
	public String getLabelAt(int x, int y) {
		for(String label: lineLocs.keySet()) {
			Rectangle2D rect = lineLocs.get(label);
			if (rect.contains(x, y)) {
				return label;
			}
		}
		return null;
	}
	
	public void addMark(TreeMark mark) {
		marks.add(mark);
	}
	
	public String getLeafAt(int x, int y) {
		for(String leaf: leafLocs.keySet()) {
			Rectangle2D rect = leafLocs.get(leaf);
			if (rect.contains(x, y)) {
				return leaf;
			}
		}
		return null;
	}
	
	/**
	 * Tests only the vertical extent, so the whole row of a leaf matches; with overlapping rows
	 * the alphabetically first label wins.
	 */
	public String getLeafAt(int y) {
		for(String leaf: leafLocs.keySet()) {
			Rectangle2D rect = leafLocs.get(leaf);
			if (rect.getMinY() <= y && y <= rect.getMaxY()) {
				return leaf;
			}
		}
		return null;
	}
	
	/**
	 * A leaf-label rectangle takes precedence over a line rectangle with the same key.
	 */
	public Rectangle2D getRectForCell(String cellName) {
		Rectangle2D ret = leafLocs.get(cellName);
		if (ret != null) {
			return ret;
		} 
		ret = lineLocs.get(cellName);
		return ret;
	}
	
	public Dimension getSize() {
		return dim;
	}
	
	/**
	 * Leaf text, with any fates appended, mapped to its label bounds; a TreeMap keeps lookups in
	 * label order.
	 */
	TreeMap<String, Rectangle2D> leafLocs = new TreeMap<>();

	/**
	 * Line rectangles reported by the node image, keyed by their labels; read by getLabelAt and
	 * the marks.
	 */
	HashMap<String, Rectangle2D> lineLocs = new HashMap<>();
	
	ArrayList<AnnotationImage> annotations = new ArrayList<>();
	
	ArrayList<TreeMark> marks = new ArrayList<>();
	
	/**
	 * Number of values per node label, the denominator for placing marks.
	 */
	HashMap<String, Integer> valueCounts = new HashMap<>();
	
	BinaryTreeNode root;
	
	Dimension dim;

	int height,labelWidth;
	
	float timeScale;
	
	/**
	 * Replacing this later drops any line width or color scale already forwarded to the old one.
	 */
	NodeImage nodeImage = new SingleNodeImage();
	
	ColorScale colorScale;
	
	boolean labelLeaves = true;

	boolean labelNodes = false;
	
	boolean showCellFates = true;
	
	double startTime;
	
	String title;
	
	double maxTime;
}
