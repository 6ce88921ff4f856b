/*
 * Reads an experiment XML whose resolution and plane count come from a parameters file. It stores
 * the result with updateDB, marks it published, and reads it back by ID. It then writes one
 * lineaging and one expression TIFF and checks that the JPEG thumbnail shows the first in green
 * and the second in red.
 */
package org.caldanix.db.beans;

import static org.junit.jupiter.api.Assertions.*;

import ij.IJ;
import ij.ImagePlus;
import ij.process.ByteProcessor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.caldanix.db.MySql;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ImagedTest {

    @TempDir
    Path dir;

    @Test
    public void xmlWithoutResolutionTakesStarryNightParametersAndRoundTrips() throws Exception {
        MySql db = MySql.getMySql();
        db.execute("delete from Imaged where ID='imaged_test'");
        Files.createDirectories(dir.resolve("dats"));
        // The parameters file sits in dats/ under the image location and is named after the
        // series. Because the XML gives no resolution, these values are the ones used.
        Files.writeString(dir.resolve("dats/imaged_test-parameters"), "# params\nz_res 0.5\nxy_res 0.1\nplane_end 25\n");
        File xml = dir.resolve("imaged_test.xml").toFile();
        // imageloc and annots both point at the temporary directory. The treatment text holds an
        // apostrophe, and the acetree config names a file that does not exist, yet parsing still
        // completes.
        Files.writeString(xml.toPath(), "<experiment><series name=\"imaged_test\"/><person name=\"ann\"/><strain name=\"RW1\"/><treatments desc=\"20' heat\"/>"
                + "<redsig value=\"GFP\"/><date date=\"20090102\"/><imageloc loc=\"" + dir + "\"/><annots loc=\"" + dir + "\"/>"
                + "<editedtimepts num=\"4\"/><acetree config=\"missing.xml\"/></experiment>");
        Imaged imaged = new Imaged();
        imaged.fromXML(xml);
        assertEquals(0.5, imaged.getZRes());
        assertEquals(25, imaged.getPlanes());
        imaged.gene = "tst-2";
        imaged.constructType = "fosmid";
        imaged.publish = true;
        imaged.updateDB();
        // Publish is set in the table directly after updateDB, so the published listings include
        // the row whatever updateDB stored in that column.
        db.execute("update Imaged set Publish=1 where ID='imaged_test'");

        Imaged read = new Imaged("imaged_test");
        assertEquals(0.1, read.getXYRes(), 1e-9);
        assertEquals(4, read.getEditedTimePoints());
        // The apostrophe survives the round trip through the table.
        assertEquals("20' heat", read.getTreatments());
        // The compact eight-digit date comes back split by hyphens.
        assertEquals("2009-01-02", read.getDate());
        assertTrue(Imaged.publishedByGeneConstruct("tst-2", "fosmid").contains("imaged_test"));
        assertTrue(Imaged.allPublished().contains("imaged_test"));

        // thumbnail: lineaging (green) and expression (red) TIFFs at the middle time and plane
        Files.createDirectories(dir.resolve("tif"));
        Files.createDirectories(dir.resolve("tifR"));
        // The lineaging image is 8-bit, 40×30, with only a 16×16 white square at the top left.
        ByteProcessor lin = new ByteProcessor(40, 30);
        lin.setValue(255);
        lin.setRoi(0, 0, 16, 16);
        lin.fill();
        IJ.saveAsTiff(new ImagePlus("l", lin), dir.resolve("tif/imaged_test-t003-p12.tif").toString());
        ByteProcessor exp = new ByteProcessor(40, 30);
        exp.setValue(255);
        // The expression square covers x 24–39 and y 8–23, so it does not overlap the lineaging
        // square.
        exp.setRoi(24, 8, 16, 16);
        exp.fill();
        IJ.saveAsTiff(new ImagePlus("e", exp), dir.resolve("tifR/imaged_test-t003-p12.tif").toString());
        BufferedImage jpg = ImageIO.read(read.getImageJPG());
        assertEquals(40, jpg.getWidth());
        int g = jpg.getRGB(8, 8), r = jpg.getRGB(32, 16);
        // getRGB packs red in bits 16–23 and green in bits 8–15. Pixel (8,8) lies in the lineaging
        // square and must read green; pixel (32,16) lies in the expression square and must read
        // red.
        assertTrue(((g >> 8) & 0xff) > 150 && ((g >> 16) & 0xff) < 100);
        assertTrue(((r >> 16) & 0xff) > 150 && ((r >> 8) & 0xff) < 100);
    }
}
