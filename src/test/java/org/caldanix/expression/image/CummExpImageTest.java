package org.caldanix.expression.image;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.caldanix.beans.EmbryoFixture;
import org.caldanix.beans.Expression;
import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.db.MySql;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CummExpImageTest {

    @TempDir
    Path dir;

    @Test
    public void embryoTotalsAndReferenceCurvesArePlotted() throws Exception {
        MySql db = EmbryoFixture.setUp(dir);
        CummExpImage plot = new CummExpImage();
        plot.timeInc = 5;
        plot.setDimension(new Dimension(770, 480));
        plot.addEmbryo(db, new SeriesEmbryo(db, EmbryoFixture.SERIES, "zblot"));
        plot.addExpression("reference", new Expression[] {new Expression(0, 0), new Expression(10, 720)}, Color.BLUE);
        plot.setScale("reference", 1.0);
        File file = dir.resolve("cumm.png").toFile();
        ImageIO.write(plot.getImage(), "png", file);
        BufferedImage image = ImageIO.read(file);
        assertEquals(770, image.getWidth());

        // one pixel per time unit and 400 pixels of plot: the embryo's larger total (time 10)
        // plots halfway up, with its marker's corner there
        ImageLabel label = plot.getSeriesAt(13, 203, null);
        assertEquals(EmbryoFixture.SERIES, label.getText());
        assertEquals(1, label.index);
        assertNull(plot.getSeriesAt(13, 100, null));
        // the reference curve rises from value 0 at the bottom to its maximum at the top
        boolean blue = false;
        for (int y=198; y<=202; y++) blue |= image.getRGB(360, y) == Color.BLUE.getRGB();
        assertTrue(blue);
    }
}
