/*
 * Unit tests of bin sets reached through a classifier: naming and ordering of added bins, lookup
 * by id, removal and restore rules, change events and HTML output. Each test builds its own
 * classifier with createNewClassifier, so no state is shared between tests.
 */
package com.im.ijc.cf.api;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.ChangeListener;

import org.junit.Test;

import static org.junit.Assert.*;

public class CFBinSetTest {

    /**
     * Display names in list order, so one check covers both the naming and where new bins are
     * placed.
     */
    private static List<String> names(CFBinSet binSet) {
        return binSet.getBins().stream().map(CFBin::getDisplayName).toList();
    }

    @Test
    public void binsAreAddedBeforeTheDefaultBinUnderUniqueNames() {
        CFClassifier classifier = CFClassifier.createNewClassifier();
        CFBinSet binSet = classifier.addBinSet("Set");
        // A new bin set starts with only the default bin, which carries the colorless default
        // formatter.
        assertEquals(Arrays.asList(CFBinSet.DEFAULT_BIN_NAME), names(binSet));
        assertEquals(CFFormatter.DEFAULT, binSet.getBins().get(0).getFormatter());

        CFFormatter red = new CFFormatter(Color.RED, null);
        CFBin a = binSet.addBin("A", red);
        binSet.addBin("A", red);
        binSet.addBin("A", red);
        // Duplicate names get a counter suffix starting at 2, and each added bin goes before the
        // default bin, which stays last.
        assertEquals(Arrays.asList("A", "A 2", "A 3", CFBinSet.DEFAULT_BIN_NAME), names(binSet));
        assertSame(a, binSet.findBinById(a.getId()));
        assertNull(binSet.findBinById("missing"));
        // Bin set names are made unique in the same way within the classifier.
        assertEquals("Set 2", classifier.addBinSet("Set").getDisplayName());
    }

    @Test
    public void removeBinKeepsOneBinAndRefusesForeignBins() {
        CFClassifier classifier = CFClassifier.createNewClassifier();
        CFBinSet binSet = classifier.addBinSet("Set");
        CFBin other = classifier.addBinSet("Other").addBin("B", CFFormatter.DEFAULT);
        try {
            // A bin of another bin set is refused with IllegalArgumentException.
            binSet.removeBin(other);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The default bin is the only bin here, and removing it is refused with
            // IllegalStateException, so this bin set cannot become empty.
            binSet.removeBin(binSet.getBins().get(0));
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void restoreKeepsIdsAndRefusesIdsInUse() {
        CFClassifier classifier = CFClassifier.createNewClassifier();
        // Restore keeps the ids given by the caller; an id already in use is refused with
        // IllegalStateException, for bins and bin sets alike.
        CFBinSet binSet = classifier.restoreBinSet("Set", "set-1");
        CFBin bin = binSet.restoreBin("A", "bin-1", CFFormatter.DEFAULT);
        assertSame(binSet, classifier.findBinSetById("set-1"));
        assertSame(bin, binSet.findBinById("bin-1"));
        try {
            binSet.restoreBin("B", "bin-1", CFFormatter.DEFAULT);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            classifier.restoreBinSet("Other", "set-1");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void changesReachBinSetAndClassifierListeners() {
        CFClassifier classifier = CFClassifier.createNewClassifier();
        CFBinSet binSet = classifier.addBinSet("Set");
        AtomicInteger binSetChanges = new AtomicInteger();
        AtomicInteger classifierChanges = new AtomicInteger();
        binSet.addChangeListener(e -> binSetChanges.incrementAndGet());
        ChangeListener classifierListener = e -> classifierChanges.incrementAndGet();
        // The classifier listener is added after addBinSet, so creating the set is not counted in
        // classifierChanges.
        classifier.addChangeListener(classifierListener);

        CFBin bin = binSet.addBin("A", CFFormatter.DEFAULT);
        assertEquals(1, binSetChanges.get());
        bin.setDisplayName("B");
        assertEquals(2, binSetChanges.get());
        bin.setFormatter(new CFFormatter(Color.RED, null));
        assertEquals(3, binSetChanges.get());
        // The new formatter is equal by CFFormatter.equals to the current one, so no event fires
        // and the count stays at 3.
        bin.setFormatter(new CFFormatter(Color.RED, null));
        assertEquals(3, binSetChanges.get());
        binSet.removeBin(bin);
        assertEquals(4, binSetChanges.get());
        binSet.setDisplayName("Renamed");
        assertEquals(5, binSetChanges.get());
        // Each of the five bin set changes also reached the classifier listener.
        assertEquals(5, classifierChanges.get());
    }

    @Test
    public void getAsHTMLWritesSixDigitColors() {
        // Background alone gives a div, foreground alone a font tag, both a div around a font tag,
        // and no colors a bare div; colors are lowercase six-digit hex, so 0x000ABC keeps its
        // leading zeros as #000abc.
        CFBinSet binSet = CFClassifier.createNewClassifier().addBinSet("Set");
        binSet.addBin("Bg", new CFFormatter(new Color(0x000ABC), null));
        binSet.addBin("Fg", new CFFormatter(null, new Color(0x0000FF)));
        binSet.addBin("Both", new CFFormatter(Color.WHITE, new Color(0x123456)));
        assertEquals("<html>"
                + "<div style=\"background-color:#000abc\">Bg</div>"
                + "<font color=\"#0000ff\">Fg</font>"
                + "<div style=\"background-color:#ffffff\"><font color=\"#123456\">Both</font></div>"
                + "<div>" + CFBinSet.DEFAULT_BIN_NAME + "</div>"
                + "</html>", binSet.getAsHTML());
    }
}
