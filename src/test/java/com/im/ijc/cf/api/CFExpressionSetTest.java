/*
 * Unit tests of expression sets: classifying values of each field type, refusing invalid
 * expressions, converting rules when the field type changes, and repair after bins are removed.
 * The fields give each test a bin set holding Red, Blue and the default bin, which newSet uses as
 * the fallback.
 */
package com.im.ijc.cf.api;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.*;

public class CFExpressionSetTest {

    private final CFClassifier classifier = CFClassifier.createNewClassifier();
    private final CFBinSet binSet = classifier.addBinSet("Set");
    private final CFFormatter red = new CFFormatter(Color.RED, null);
    private final CFFormatter blue = new CFFormatter(null, Color.BLUE);
    private final CFBin redBin = binSet.addBin("Red", red);
    private final CFBin blueBin = binSet.addBin("Blue", blue);
    /**
     * Added bins go before the default bin, so after Red and Blue it sits at index 2.
     */
    private final CFBin defaultBin = binSet.getBins().get(2);

    private CFExpressionSet newSet(CFFieldType fieldType) {
        return classifier.createExpressionSetFor(binSet, "Rules", fieldType, defaultBin);
    }

    @Test
    public void classifiesValuesOfEachFieldType() {
        CFExpressionSet integers = newSet(CFFieldType.INTEGER);
        // Operands are converted to the field type, so "10" and 0L both become Integer.
        integers.addExpression(CFOperator.GREATER_THAN, new Object[] {"10"}, redBin);
        integers.addExpression(CFOperator.GREATER_THAN, new Object[] {0L}, blueBin);
        // The first matching rule wins: 12 exceeds both 10 and 0 but gets red, while " 5 " is
        // trimmed to 5 and passes only the second rule.
        assertEquals(red, integers.getFormattingForValue(12));
        assertEquals(blue, integers.getFormattingForValue(" 5 "));
        assertEquals(CFFormatter.DEFAULT, integers.getFormattingForValue(-1));
        // A value that cannot be converted, like "x", and null with no IS_NULL rule both fall to
        // the default bin.
        assertEquals(CFFormatter.DEFAULT, integers.getFormattingForValue("x"));
        assertEquals(CFFormatter.DEFAULT, integers.getFormattingForValue(null));
        integers.addExpression(CFOperator.IS_NULL, new Object[0], redBin);
        assertEquals(red, integers.getFormattingForValue(null));

        CFExpressionSet floats = newSet(CFFieldType.FLOAT);
        floats.addExpression(CFOperator.BETWEEN, new Object[] {"0.5", 2}, redBin);
        // The bounds become 0.5 and 2.0; 1L becomes 1.0, inside them, while 2.5 lies above.
        assertEquals(red, floats.getFormattingForValue(1L));
        assertEquals(CFFormatter.DEFAULT, floats.getFormattingForValue("2.5"));

        CFExpressionSet texts = newSet(CFFieldType.TEXT);
        texts.addExpression(CFOperator.CONTAINS_CASE_INSENSITIVE, new Object[] {"AB"}, blueBin);
        assertEquals(blue, texts.getFormattingForValue("cabin"));
        // 12 is read as the text "12", which does not contain "ab" in any case.
        assertEquals(CFFormatter.DEFAULT, texts.getFormattingForValue(12));

        CFExpressionSet dates = newSet(CFFieldType.DATE);
        dates.addExpression(CFOperator.EQUALS, new Object[] {new Date(1000)}, redBin);
        // Timestamp and java.sql.Date values are compared by their time, so 1000 matches and 2000
        // does not.
        assertEquals(red, dates.getFormattingForValue(new Timestamp(1000)));
        assertEquals(CFFormatter.DEFAULT, dates.getFormattingForValue(new java.sql.Date(2000)));
    }

    private static void assertRefused(CFExpressionSet set, CFOperator operator, CFBin bin, Object... values) {
        try {
            set.addExpression(operator, values, bin);
            fail(operator + Arrays.toString(values));
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void refusesInvalidExpressions() {
        CFExpressionSet set = newSet(CFFieldType.INTEGER);
        // In turn: wrong operand count, bounds in reverse order, divisors 1 and 0, an operator not
        // supported for INTEGER, a bin of another bin set, and an operand that cannot become an
        // Integer.
        assertRefused(set, CFOperator.EQUALS, redBin, 1, 2);
        assertRefused(set, CFOperator.BETWEEN, redBin, 5, 1);
        assertRefused(set, CFOperator.IS_DIVISIBLE_BY, redBin, 1);
        assertRefused(set, CFOperator.IS_DIVISIBLE_BY, redBin, 0);
        assertRefused(set, CFOperator.CONTAINS, redBin, "1");
        assertRefused(set, CFOperator.EQUALS, classifier.addBinSet("Other").getBins().get(0), 1);
        assertRefused(set, CFOperator.EQUALS, redBin, "abc");
        // Refused expressions leave nothing behind in the set.
        assertTrue(set.getExpressions().isEmpty());
        set.addExpression(CFOperator.IS_DIVISIBLE_BY, new Object[] {2}, redBin);
        assertEquals(red, set.getFormattingForValue(4));
        assertEquals(CFFormatter.DEFAULT, set.getFormattingForValue(5));
        try {
            // Restoring under the id of an existing expression set is refused with
            // IllegalStateException.
            classifier.restoreExpressionSet(binSet, "Again", CFFieldType.TEXT, defaultBin, set.getId());
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void setFieldTypeConvertsOrDropsExpressions() {
        CFExpressionSet set = newSet(CFFieldType.INTEGER);
        set.addExpression(CFOperator.IS_DIVISIBLE_BY, new Object[] {2}, redBin);
        set.addExpression(CFOperator.EQUALS, new Object[] {7}, blueBin);
        // IS_DIVISIBLE_BY is not supported for TEXT, so its rule is dropped, while the EQUALS
        // operand 7 becomes "7".
        set.setFieldType(CFFieldType.TEXT);
        assertEquals(1, set.getExpressions().size());
        assertArrayEquals(new Object[] {"7"}, set.getExpressions().get(0).getValues());
        assertEquals(blue, set.getFormattingForValue("7"));

        set.addExpression(CFOperator.EQUALS, new Object[] {"seven"}, redBin);
        // Back to INTEGER, "seven" cannot be converted and its rule is dropped, while "7" becomes
        // 7 again.
        set.setFieldType(CFFieldType.INTEGER);
        assertEquals(1, set.getExpressions().size());
        assertEquals(blue, set.getFormattingForValue(7));
    }

    @Test
    public void removedBinsLeaveTheExpressionSetValid() {
        CFExpressionSet set = classifier.createExpressionSetFor(binSet, "Rules", CFFieldType.INTEGER, redBin);
        set.addExpression(CFOperator.EQUALS, new Object[] {1}, blueBin);
        set.addExpression(CFOperator.EQUALS, new Object[] {2}, defaultBin);
        // Removing the bin that serves as default bin must leave the set with a default bin still
        // in the bin set.
        binSet.removeBin(redBin);
        assertTrue(binSet.contains(set.getDefaultBin()));
        binSet.removeBin(blueBin);
        // The rule using a removed bin is dropped, leaving only the rule on the default bin.
        assertEquals(1, set.getExpressions().size());
        assertSame(defaultBin, set.getExpressions().get(0).getBin());
    }
}
