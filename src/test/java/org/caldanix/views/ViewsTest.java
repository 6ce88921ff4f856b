/*
 * Builds three Swing views on the embryo fixture without showing a window: the tree panel, driven
 * by dispatched clicks; the KDE expression scroll, built from a small modes file; and the list
 * dialog, read after ok and cancel. The tests read package-level fields such as image, name,
 * modes, exp and zblotExp directly.
 */
package org.caldanix.views;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.caldanix.RNASeq.KdeFile;
import org.caldanix.beans.EmbryoFixture;
import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.db.MySql;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ViewsTest {

    @TempDir
    Path dir;

    @Test
    public void aClickOnALeafOfTheTreePanelSendsItsName() throws Exception {
        MySql db = EmbryoFixture.setUp(dir);
        TreePanel panel = new TreePanel();
        panel.useEmbryo(new SeriesEmbryo(db, EmbryoFixture.SERIES, "zblot"));
        panel.setDimension(new Dimension(600, 450));
        ArrayList<Object> sent = new ArrayList<>();
        panel.addListener(e -> sent.add(e.getSource()));
        // The image is built before the pixel scan, which walks rows top to bottom and stops at
        // the first point getLeafAt maps to Ep.
        panel.image.getImage();
        Point ep = null;
        for (int y=0; y<450 && ep == null; y++) {
            for (int x=0; x<600 && ep == null; x++) {
                if ("Ep".equals(panel.image.getLeafAt(x, y))) ep = new Point(x, y);
            }
        }
        assertNotNull(ep);
        // The click at (5, 5) comes first and must send nothing, since exactly one event, for Ep,
        // is expected after both clicks.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, ep.x, ep.y, 1, false, MouseEvent.BUTTON1));
        assertEquals(1, sent.size());
        assertEquals("Ep", sent.get(0));
    }

    @Test
    public void kdeScrollHasOnePanelPerLeafWithTheLeafsModes() throws Exception {
        MySql db = EmbryoFixture.setUp(dir);
        File file = dir.resolve("cells.kde").toFile();
        // Ea_0 and Ea_1 give Ea its two modes, 100 and 150, in row order; the Mean column is not
        // asserted.
        Files.write(file.toPath(), "Variable,Mode,Mean\nEa_0,100,101\nEa_1,150,151\nMS_0,90,91\n".getBytes());
        SeriesEmbryo zblot = new SeriesEmbryo(db, EmbryoFixture.SERIES, "zblot");
        SeriesEmbryo raw = new SeriesEmbryo(db, EmbryoFixture.SERIES, "raw");
        KDESeriesExpressionScroll scroll = new KDESeriesExpressionScroll(zblot, raw, new KdeFile(file.getPath()));
        JPanel panel = (JPanel)scroll.getViewport().getView();
        // Each child is cast to KDECellExpressionPanel, so the scroll's view must hold only those,
        // one per leaf of the raw embryo.
        assertEquals(raw.getAllLeaves().length, panel.getComponentCount());
        KDECellExpressionPanel ea = null;
        for (int i=0; i<panel.getComponentCount(); i++) {
            KDECellExpressionPanel p = (KDECellExpressionPanel)panel.getComponent(i);
            if (p.name.equals("Ea")) ea = p;
        }
        assertArrayEquals(new double[] {100, 150}, ea.modes);
        // Ea's lineage has 12 time points; raw is zblot plus 50
        assertEquals(12, ea.zblotExp.length);
        assertEquals(250, ea.exp[11]);
        assertEquals(200, ea.zblotExp[11]);
    }

    @Test
    public void chooseFromListGivesThePicksOrNullAfterCancel() {
        ChooseFromListDialog dialog = new ChooseFromListDialog(null, false, new String[] {"a", "b", "c"});
        // ok keeps indices 0 and 2 as a and c; a later cancel turns the selection into null.
        dialog.jList.setSelectedIndices(new int[] {0, 2});
        dialog.ok();
        assertArrayEquals(new String[] {"a", "c"}, dialog.getSelection());
        dialog.cancel();
        assertNull(dialog.getSelection());
    }
}
