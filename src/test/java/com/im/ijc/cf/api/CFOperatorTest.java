/*
 * Unit tests of the operator catalog: which operators each field type supports, the display names,
 * and the message areParamsValid returns.
 */
package com.im.ijc.cf.api;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

public class CFOperatorTest {

    @Test
    public void supportedOperatorsPerFieldType() {
        assertTrue(CFOperator.getSupportedOperators(CFFieldType.INTEGER).contains(CFOperator.IS_DIVISIBLE_BY));
        assertFalse(CFOperator.getSupportedOperators(CFFieldType.FLOAT).contains(CFOperator.IS_DIVISIBLE_BY));
        assertFalse(CFOperator.getSupportedOperators(CFFieldType.DATE).contains(CFOperator.CONTAINS));
        // TEXT supports 17 operators, and four field types are supported in all.
        assertEquals(17, CFOperator.getSupportedOperators(CFFieldType.TEXT).size());
        assertFalse(CFOperator.IS_DIVISIBLE_BY.isFieldTypeSupported(CFFieldType.TEXT));
        assertEquals(4, CFOperator.getSupportedTypes().size());
    }

    @Test
    public void displayNamesComeFromTheBundle() {
        assertEquals("<=", CFOperator.LESS_THAN_OR_EQUAL.getDisplayName());
        assertEquals("between", CFOperator.BETWEEN.getDisplayName());
        assertEquals("is divisible by", CFOperator.IS_DIVISIBLE_BY.getDisplayName());
        assertEquals("is empty", CFOperator.IS_NULL.getDisplayName());
    }

    @Test
    public void areParamsValidReportsWrongOperands() {
        // areParamsValid returns null when the operands fit and a message otherwise; the count
        // message names the operator by its display name.
        assertEquals("Operator \"between\" takes 2 operand(s), but 1 were given.",
                CFOperator.BETWEEN.areParamsValid(Arrays.asList((Object)1)));
        assertNotNull(CFOperator.BETWEEN.areParamsValid(Arrays.asList((Object)5, 1)));
        // Equal bounds pass while a lower bound above the upper one does not, and IS_NULL takes no
        // operands.
        assertNull(CFOperator.BETWEEN.areParamsValid(Arrays.asList((Object)1, 1)));
        assertNull(CFOperator.IS_NULL.areParamsValid(Arrays.asList()));
    }
}
