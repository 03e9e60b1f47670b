package com.im.ijc.cf.api;

import java.awt.Color;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class CFClassifierTest {

    @Test
    public void cloneCopiesBinSetsUnderNewIds() {
        CFClassifier classifier = CFClassifier.createNewClassifier();
        CFBinSet binSet = classifier.addBinSet("Set");
        CFFormatter red = new CFFormatter(Color.RED, null);
        binSet.addBin("A", red);

        CFClassifier copy = classifier.clone();
        assertEquals(1, copy.getBinSets().size());
        CFBinSet copySet = copy.getBinSets().get(0);
        assertEquals("Set", copySet.getDisplayName());
        assertNotEquals(binSet.getId(), copySet.getId());
        List<CFBin> bins = binSet.getBins();
        List<CFBin> copyBins = copySet.getBins();
        assertEquals(bins.size(), copyBins.size());
        for (int i = 0; i < bins.size(); i++) {
            assertEquals(bins.get(i).getDisplayName(), copyBins.get(i).getDisplayName());
            assertEquals(bins.get(i).getFormatter(), copyBins.get(i).getFormatter());
            assertNotEquals(bins.get(i).getId(), copyBins.get(i).getId());
            assertSame(copySet, copyBins.get(i).getBinSet());
        }
        assertTrue(copy.getExpressionsSets().isEmpty());
    }
}
