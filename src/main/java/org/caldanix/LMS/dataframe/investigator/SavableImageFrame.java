/*
 * Adds a File menu whose Save Image item asks for a MIME type and then a file. It then calls
 * saveToFile on the frame's content pane. saveToFile lays the component out, paints it into an RGB
 * BufferedImage, and writes that image with the first ImageIO writer registered for the type.
 */
package org.caldanix.LMS.dataframe.investigator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A frame whose File menu saves its contents as an image.
 */
public class SavableImageFrame extends JFrame {

    JFileChooser chooser = new JFileChooser();

    public SavableImageFrame() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);
        JMenuItem saveItem = new JMenuItem("Save Image");
        fileMenu.add(saveItem);
        saveItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only MIME types that have an installed ImageIO writer are offered, with
                // image/png preselected.
                String[] formats = ImageIO.getWriterMIMETypes();
                Object obj = JOptionPane.showInputDialog(SavableImageFrame.this, "Select Format", "", JOptionPane.QUESTION_MESSAGE, null, formats, "image/png");
                // Saving needs both a chosen format and an approved file; cancelling either dialog
                // does nothing.
                if (obj != null && chooser.showSaveDialog(SavableImageFrame.this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        saveToFile((JComponent)getContentPane(), chooser.getSelectedFile(), (String)obj);
                    } catch (Exception exc) {
                        // Failures are only printed; the user sees no message.
                        exc.printStackTrace();
                    }
                }
            }
        });
        setJMenuBar(menuBar);
    }

    /**
     * Renders the component at its laid-out size (its preferred size if it has none yet) and
     * writes it with the ImageIO writer for the MIME type, e.g. "image/png".
     */
    public static void saveToFile(JComponent comp, File file, String mimeType) throws Exception {
        Window w = SwingUtilities.getWindowAncestor(comp);
        if (w != null) {
            // Validating the window first makes the component's size reflect the current layout.
            w.validate();
        }
        // A component that has never been laid out has width or height 0, and a BufferedImage
        // cannot have a zero dimension.
        if (comp.getWidth() == 0 || comp.getHeight() == 0) {
            Dimension d = comp.getPreferredSize();
            comp.setSize(d);
            comp.validate();
        }
        BufferedImage image = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // printAll paints the component and its children into the off-screen image rather than to
        // the screen.
        comp.printAll(g);
        g.dispose();

        Iterator<ImageWriter> writers = ImageIO.getImageWritersByMIMEType(mimeType);
        if (!writers.hasNext()) {
            // Checked here so an unknown type fails before the file is touched.
            throw new Exception("No image writer for " + mimeType);
        }
        ImageWriter writer = writers.next();
        // The stream writes over the file in place, so deleting it first keeps a longer old file
        // from leaving trailing bytes.
        file.delete();
        ImageOutputStream out = ImageIO.createImageOutputStream(file);
        writer.setOutput(out);
        writer.write(image);
        out.close();
        writer.dispose();
    }
}
