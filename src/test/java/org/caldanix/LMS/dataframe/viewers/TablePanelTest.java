package org.caldanix.LMS.dataframe.viewers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.caldanix.LMS.dataframe.FileDataFrame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TablePanelTest {
    @TempDir
    File dir;

    @Test
    void scatterOfTwoChosenColumnsGivesRmseAndSpearmanInItsTitle() throws Exception {
        File f = new File(dir, "t.df");
        Files.write(f.toPath(), "gene,x,y\na,1,2\nb,2,4\nc,3,6\nd,4,8\n".getBytes());
        TablePanel table = new TablePanel();
        table.setData(new FileDataFrame(f));
        table.setColumnSelectionInterval(1, 2);
        assertEquals("x|y 0 1.0000", table.getScatterPanel("x", "y", false).getChart().getTitle().getText());
    }
}
