package org.caldanix.expression;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.caldanix.beans.EmbryoCell;
import org.caldanix.beans.EmbryoFixture;
import org.caldanix.beans.SeriesEmbryo;
import org.caldanix.db.MySql;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AverageExpTimeSeriesTest {

    @TempDir
    Path dir;

    @Test
    public void twoSegmentRegressionGivesBaseAndSlope() throws Exception {
        MySql db = EmbryoFixture.setUp(dir);
        SeriesEmbryo embryo = new SeriesEmbryo(db, EmbryoFixture.SERIES, "zblot");
        EmbryoCell e = embryo.getCell("E");
        ExpressionOnset onset = new ExpressionOnset();
        onset.setOnset(6);
        e.getExpTimeSeries().setExprOnset(onset, true);
        // P1, EMS, E up to time 8, then the mean of Ea and Ep: 100 until time 6, then rising 20 a point
        AverageExpTimeSeries avg = AverageExpTimeSeries.factory(e);
        assertEquals(12, avg.size());
        RegressionResult res = avg.doRegression();
        assertEquals(100.0, res.getBase(), 1e-9);
        assertEquals(20.0, res.getSlope(), 1e-9);
        assertEquals(0.0, res.getError(), 1e-9);
        // an onset placed late: the left constant takes in the rise
        res = avg.doRegression(8, true);
        assertEquals(960.0/9, res.getBase(), 1e-9);
    }
}
