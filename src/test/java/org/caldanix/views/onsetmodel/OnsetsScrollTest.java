/*
 * Drives OnsetsScroll's EditOnsetPanels with synthetic clicks on the embryo fixture and checks the
 * onsets set on the ExpOnsetsEmbryo's cells, the red line a panel sharing the cell draws, the
 * confirmation asked before an onset moves to another cell, and what saveOnsetChanges writes to
 * Onsets. The helpers click at height 50, find a panel by leaf name and read a cell's onset;
 * answer must be started before any click that opens the modal dialog.
 */
package org.caldanix.views.onsetmodel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.caldanix.beans.EmbryoFixture;
import org.caldanix.beans.ExpOnsetsEmbryo;
import org.caldanix.beans.SulstonEmbryo;
import org.caldanix.db.MySql;
import org.caldanix.expression.ExpressionOnset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OnsetsScrollTest {

    @TempDir
    Path dir;

    static void click(EditOnsetPanel panel, int x, int button, int mask) {
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, mask, x, 50, 1, false, button));
    }

    static EditOnsetPanel panel(OnsetsScroll scroll, String leaf) {
        for (EditOnsetPanel p : scroll.panels) {
            if (p.timeSeries.getLeaf().getName().equals(leaf)) return p;
        }
        return null;
    }

    static ExpressionOnset onset(ExpOnsetsEmbryo emb, String cell) {
        return emb.getCell(cell).getExpTimeSeries().getExprOnset();
    }

    // answers the confirmation dialog with the given option, once it has shown for a poll (its shown
    // event resets the pane's value, so an answer before it is lost); returns its message
    static String[] answer(int option) {
        String[] message = new String[1];
        // Polls every 100 ms for up to 100 rounds, about ten seconds. seen.add returns false only
        // for a showing dialog already recorded, so each dialog is answered on its second
        // sighting, with the pane's value set on the event thread. The array is returned at once
        // and filled here, so callers read it after the click that opened the dialog has returned.
        Thread t = new Thread(() -> {
            Set<Window> seen = new HashSet<>();
            for (int i=0; i<100 && message[0] == null; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && !seen.add(w)) {
                        JOptionPane pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
                        message[0] = (String)pane.getMessage();
                        SwingUtilities.invokeLater(() -> pane.setValue(option));
                    }
                }
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        });
        t.start();
        return message;
    }

    @Test
    public void clicksSetMoveAndClearOnsetsAndTheChangesSave() throws Exception {
        MySql db = EmbryoFixture.setUp(dir);
        // Clearing this series' Onsets rows first means the saved map at the end holds only what
        // the clicks below leave.
        PreparedStatement del = db.getStatement("delete from Onsets where Series=?");
        del.setString(1, EmbryoFixture.SERIES);
        del.executeUpdate();
        ExpOnsetsEmbryo emb = new ExpOnsetsEmbryo(db, EmbryoFixture.SERIES, "zblot", new SulstonEmbryo(db));
        OnsetsScroll scroll = new OnsetsScroll(emb, "tester");
        assertEquals(emb.getAllLeaves().length, scroll.panels.size());
        // Ea's series runs P1 (times 0-1), EMS (2-4), E (5-8), Ea (9-11): 12 points over 800 pixels
        EditOnsetPanel ea = panel(scroll, "Ea");
        EditOnsetPanel ep = panel(scroll, "Ep");

        // At 800/12 ≈ 66.7 pixels per point, x=450 gives 6.75 and x=700 gives 10.5; the test
        // expects indexes 6 and 10, in E and Ea.
        click(ea, 450, MouseEvent.BUTTON1, 0);  // index 6, in E
        ExpressionOnset on = onset(emb, "E");
        assertEquals(6, on.getOnset());
        assertEquals("E", on.getCell());
        assertEquals(100.0, on.getBase(), 1e-6);
        assertEquals(20.0, on.getSlope(), 1e-6);
        assertTrue(emb.getCell("E").getExpTimeSeries().getChanged());
        // Ep shares E, so its plot shows the onset as a red line at index 6
        BufferedImage image = ep.getImage().getImage();
        // Index 6 starts at x = 6 × 800/12 = 400, so the pixel at (400, 10) is red while (380,
        // 10), just left of it, is still white.
        assertEquals(Color.RED.getRGB(), image.getRGB(400, 10));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(380, 10));

        // moving it down to Ea asks first; No keeps it on E
        String[] message = answer(JOptionPane.NO_OPTION);
        click(ea, 700, MouseEvent.BUTTON1, 0);
        assertEquals("This change removes the onset for the following leaves:\nEp\nDo you want to proceed with the change?\n", message[0]);
        // assertSame checks that the very onset object stays on E after No, not an equal one made
        // anew.
        assertSame(on, onset(emb, "E"));
        message = answer(JOptionPane.YES_OPTION);
        click(ea, 700, MouseEvent.BUTTON1, 0);  // index 10, in Ea
        assertNotNull(message[0]);
        assertNull(onset(emb, "E"));
        assertEquals(10, onset(emb, "Ea").getOnset());

        // a shifted click does nothing; a right click and a Ctrl click clear
        click(ep, 450, MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK);
        assertNull(onset(emb, "E"));
        click(ep, 450, MouseEvent.BUTTON1, 0);
        assertEquals(6, onset(emb, "E").getOnset());
        click(ep, 10, MouseEvent.BUTTON3, 0);
        assertNull(onset(emb, "E"));
        click(ea, 10, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
        assertNull(onset(emb, "Ea"));
        // x=720 gives 10.8, so Ea gets its onset back at index 10; it is the only onset left when
        // the changes are saved.
        click(ea, 720, MouseEvent.BUTTON1, 0);

        emb.saveOnsetChanges();
        HashMap<String,ExpressionOnset> saved = ExpressionOnset.getOnsetsFromDB(db, EmbryoFixture.SERIES);
        // Only Ea's onset survives the clicks, so one row comes back, keyed by cell name, with
        // onset 10 and a Sulston value of 18.
        assertEquals(1, saved.size());
        ExpressionOnset row = saved.get("Ea");
        assertEquals(10, row.getOnset());
        assertEquals("Ea", row.getCell());
        assertEquals(18f, row.getSulston());
    }
}
