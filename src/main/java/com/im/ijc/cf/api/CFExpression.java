package com.im.ijc.cf.api;

import java.util.Arrays;

/**
 * Immutable object representing one expression.
 */
public final class CFExpression {

    private final CFExpressionSet parent;
    private final CFOperator operator;
    private final Object[] values;
    private final CFBin bin;

    /**
     * Package private constructor; expressions are created by their
     * expression set. Values are converted to the field type of the set
     * and validated by the operator.
     */
    CFExpression(CFExpressionSet parent, CFOperator operator,
            Object[] values, CFBin bin) {
        // Throws IllegalArgumentException if the bin is outside the parent's bin set.
        parent.getBinSet().checkContains(bin);
        int size = values.length;
        operator.checkNumberOfOperands(size);
        // before validation check data types.
        this.values = new Object[size];
        for (int i = 0; i < size; i++) {
            this.values[i] = parent.getFieldType().getConvertor().convert(values[i]);
        }
        // check operator params
        String msg = operator.areParamsValid(Arrays.asList(this.values));
        if (msg != null) {
            throw new IllegalArgumentException(msg);
        }
        this.parent = parent;
        this.operator = operator;
        this.bin = bin;
    }

    /**
     * @return Expression set that has this expression as member.
     */
    public CFExpressionSet getExpressionSet() {
        return parent;
    }

    /**
     * @return A copy of internal array of values.
     */
    public Object[] getValues() {
        return Arrays.copyOf(values, values.length);
    }

    /**
     * @return The target bin of this expression.
     */
    public CFBin getBin() {
        return bin;
    }

    /**
     * @return Expression operator
     */
    public CFOperator getOperator() {
        return operator;
    }

    /**
     * Finds whether the given value matches this expression after conversion
     * to the field type of the expression set.
     *
     * @param value Value to be matched
     *
     * @return true if the value matches
     */
    boolean match(Object value) {
        CFFieldType fieldType = parent.getFieldType();
        CFDataConvertor convertor = fieldType.getConvertor();
        // A null value skips the acceptance check and is still converted and passed to the
        // operator; a non-null value that is not accepted never matches.
        if (value != null && !convertor.checkDataAcceptance(value)) {
            return false;
        }
        value = convertor.convert(value);
        return operator.match(values, value);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("CFExpression["); //NOI18N
        buf.append(operator);
        buf.append("["); //NOI18N
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append(values[i]);
        }
        buf.append("],bin="); //NOI18N
        buf.append(bin.getDisplayName());
        buf.append("]"); //NOI18N
        return buf.toString();
    }

}
