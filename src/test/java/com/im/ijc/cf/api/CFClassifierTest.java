/*
 * Unit tests of classifier-wide operations: cloning bin sets, removing a bin set along with its
 * expression sets, and updateWith, which replaces a classifier's sets with those of another while
 * keeping their ids.
 */
package com.im.ijc.cf.api;

import java.awt.Color;
import java.util.Arrays;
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

        // The clone keeps bin set names, bins and formatters, but every id is new, and each copied
        // bin points to the copied set rather than the original.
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
        // The source had no expression sets, so the copy has none either.
        assertTrue(copy.getExpressionsSets().isEmpty());
    }

    @Test
    public void removeBinSetRemovesItsExpressionSets() {
        CFClassifier classifier = CFClassifier.createNewClassifier();
        CFBinSet kept = classifier.addBinSet("Kept");
        CFBinSet removed = classifier.addBinSet("Removed");
        CFExpressionSet keptSet = classifier.createExpressionSetFor(kept, "A", CFFieldType.TEXT,
                kept.getBins().get(0));
        classifier.createExpressionSetFor(removed, "B", CFFieldType.TEXT, removed.getBins().get(0));
        // Removing a bin set also drops the expression sets made for it, while the other set and
        // its rules stay.
        classifier.removeBinSet(removed);
        assertEquals(Arrays.asList(kept), classifier.getBinSets());
        assertEquals(Arrays.asList(keptSet), classifier.getExpressionsSets());
    }

    @Test
    public void updateWithReplacesSetsWithTheSourceOnes() {
        CFClassifier orig = CFClassifier.createNewClassifier();
        CFBinSet origSet = orig.addBinSet("Set");
        CFBin origBin = origSet.addBin("A", CFFormatter.DEFAULT);
        // Bin A is at index 0 and the default bin at index 1, since added bins go before the
        // default bin.
        CFExpressionSet origRules = orig.createExpressionSetFor(origSet, "Rules", CFFieldType.INTEGER,
                origSet.getBins().get(1));
        origRules.addExpression(CFOperator.EQUALS, new Object[] {1}, origBin);

        CFClassifier edited = CFClassifier.createNewClassifier();
        // After updateWith the empty classifier holds sets with the ids of orig, so findBinSetById
        // and findExpressionSetById locate the counterparts to edit.
        edited.updateWith(orig);
        CFBinSet editedSet = edited.findBinSetById(origSet.getId());
        editedSet.setDisplayName("Edited");
        CFFormatter red = new CFFormatter(Color.RED, null);
        editedSet.findBinById(origBin.getId()).setFormatter(red);
        CFExpressionSet editedRules = edited.findExpressionSetById(origRules.getId());
        editedRules.addExpression(CFOperator.EQUALS, new Object[] {2}, editedSet.getBins().get(1));

        // Copying back must bring the renamed set, the red formatter and the second rule, without
        // duplicating any set.
        orig.updateWith(edited);
        assertEquals(1, orig.getBinSets().size());
        assertEquals(1, orig.getExpressionsSets().size());
        CFBinSet newSet = orig.findBinSetById(origSet.getId());
        assertEquals("Edited", newSet.getDisplayName());
        CFExpressionSet newRules = orig.findExpressionSetById(origRules.getId());
        assertEquals("Rules", newRules.getDisplayName());
        assertEquals(2, newRules.getExpressions().size());
        // Value 1 matches the first rule, EQUALS 1 on bin A, whose formatter was made red in the
        // edited classifier.
        assertEquals(red, newRules.getFormattingForValue(1));

        CFBin newBin = newSet.findBinById(origBin.getId());
        // Rules must point at bins of the new set, not of the replaced one, or later formatter
        // changes would not affect classification.
        assertSame(newSet, newRules.getExpressions().get(0).getBin().getBinSet());
        assertSame(newSet, newRules.getDefaultBin().getBinSet());
        CFFormatter green = new CFFormatter(Color.GREEN, null);
        newBin.setFormatter(green);
        // The rule reads the bin's current formatter, so turning the bin green changes the result
        // for 1 at once.
        assertEquals(green, newRules.getFormattingForValue(1));
    }
}
