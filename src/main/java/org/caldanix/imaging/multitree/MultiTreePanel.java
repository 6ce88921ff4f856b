/*
 * Swing panel that paints a MultiEmbryoTreeImage at 1:1 and names the item under the cursor. The
 * preferred size comes from the image, so a scroll pane can show all of it. Each mouse move stores
 * the cursor position, looks up a label there, keeps the text before the first slash and repaints.
 * paint clears to white, draws the image at the origin, then draws the stored label at the cursor.
 */
package org.caldanix.imaging.multitree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.util.List;

import javax.swing.JPanel;

import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.db.MySql;

public class MultiTreePanel extends JPanel {

	MultiEmbryoTreeImage image;
	int x, y;
	
	public MultiTreePanel(MySql db, List<SeriesEmbryo> embryos) throws Exception {
		
		image = new MultiEmbryoTreeImage(db, embryos);
		setPreferredSize(image.getDimension());
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent event) {
				x = event.getX();
				y = event.getY();
				String lab = image.getLabelAt(x,  y);
				mouseLabel = null;
				if (lab!= null) {
					// Only the part before the first slash is shown: "left/3" becomes "left".
					String[] tokens = lab.split("/");
					mouseLabel = tokens[0];
				}
				repaint();
			}
		});
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2;
		g2 = (Graphics2D)g;
		
		// clear the background
		Color save = g2.getColor();
		g2.setColor(Color.white);
		Dimension d = this.getSize();
		g2.fillRect(0, 0 , d.width, d.height);
		g2.setColor(save);
		
		try {
			// The identity transform with nearest-neighbor sampling draws the image unscaled at
			// the origin; a failure is printed and the label is still drawn.
			g2.drawImage(image.getImage(), new AffineTransformOp(new AffineTransform(), AffineTransformOp.TYPE_NEAREST_NEIGHBOR), 0, 0);
		} catch(Exception exc) {
			exc.printStackTrace();
		}
		
		if (mouseLabel != null) {
			g2.drawString(mouseLabel, x, y);
		}
	}
	
	/**
	 * Null while the cursor is over no label, which stops paint from drawing any text.
	 */
	String mouseLabel = null;
}
