/*
 * Defines the operators a conditional formatting expression can use, each with a fixed operand
 * count and a display name. The comparison symbols keep literal names, and the word operators get
 * names from the NbBundle resources when the enum initialises. Static lists say which operators
 * each field type offers. Callers can check operands with areParamsValid (which returns a message)
 * or checkNumberOfOperands (which throws), and then evaluate a field value with match.
 */
package com.im.ijc.cf.api;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import org.openide.util.NbBundle;

/**
 * Operators for selecting fields in a conditional formatting expression.
 * <p>
 */
public enum CFOperator {

    /**
     * Operators with one operand compare the field value with that operand. Operators with zero
     * operands (IS_NULL, IS_NOT_NULL) only look at the field value, and BETWEEN takes a lower and
     * an upper bound.
     */
    LESS_THAN_OR_EQUAL(1, "<="),        // NOI18N
    LESS_THAN(1, "<"),                  // NOI18N
    GREATER_THAN_OR_EQUAL(1, ">="),     // NOI18N
    GREATER_THAN(1, ">"),               // NOI18N
    EQUALS(1, "="),                     // NOI18N
    NOT_EQUALS(1, "<>"),                // NOI18N
    /**
     * BETWEEN has two operands, and it is the only operator whose match reads exprValues[1].
     */
    BETWEEN(2,
            NbBundle.getMessage(CFOperator.class, "LBL_Between")),
    IS_DIVISIBLE_BY(1, NbBundle.getMessage(CFOperator.class, "LBL_IsDivisibleBy")),

    CONTAINS(1, NbBundle.getMessage(CFOperator.class, "LBL_Contains")),
    DOES_NOT_CONTAIN(1, NbBundle.getMessage(CFOperator.class, "LBL_DoesNotContain")),
    CONTAINS_CASE_INSENSITIVE(1, NbBundle.getMessage(CFOperator.class, "LBL_ContainsCaseInsensitive")),
    DOES_NOT_CONTAIN_CASE_INSENSITIVE(
            1,
            NbBundle.getMessage(CFOperator.class, "LBL_DoesNotContainCaseInsensitive")),

    STARTS_WITH(
            1,
            NbBundle.getMessage(CFOperator.class, "LBL_StartsWith")),
    DOES_NOT_START_WITH(
            1,
            NbBundle.getMessage(CFOperator.class, "LBL_DoesNotStartWith")),
    ENDS_WITH(
            1,
            NbBundle.getMessage(CFOperator.class, "LBL_EndsWith")),
    DOES_NOT_END_WITH(
            1,
            NbBundle.getMessage(CFOperator.class, "LBL_DoesNotEndWith")),

    IS_NULL(
            0,
            NbBundle.getMessage(CFOperator.class, "LBL_IsNull")),
    IS_NOT_NULL(
            0,
            NbBundle.getMessage(CFOperator.class, "LBL_IsNotNull")),
    ;



    /**
     * IS_DIVISIBLE_BY appears only in this list, so it is offered only for integer fields, which
     * matches the Integer casts in match and areParamsValid.
     */
    private final static ImmutableList<CFOperator> INTEGER_OPERATORS =
        ImmutableList.of(
                LESS_THAN_OR_EQUAL,
                LESS_THAN,
                GREATER_THAN_OR_EQUAL,
                GREATER_THAN,
                EQUALS,
                NOT_EQUALS,
                BETWEEN,
                IS_DIVISIBLE_BY,
                IS_NULL,
                IS_NOT_NULL);

    private final static ImmutableList<CFOperator> FLOAT_OPERATORS =
        ImmutableList.of(
                LESS_THAN_OR_EQUAL,
                LESS_THAN,
                GREATER_THAN_OR_EQUAL,
                GREATER_THAN,
                EQUALS,
                NOT_EQUALS,
                BETWEEN,
                IS_NULL,
                IS_NOT_NULL);

    /**
     * Text fields get the substring operators and also the ordering operators. The ordering
     * operators use String.compareTo, which compares by character code, so "B" sorts before "a".
     */
    private final static ImmutableList<CFOperator> TEXT_OPERATORS =
        ImmutableList.of(
            CONTAINS,
            DOES_NOT_CONTAIN,
            CONTAINS_CASE_INSENSITIVE,
            DOES_NOT_CONTAIN_CASE_INSENSITIVE,
            STARTS_WITH,
            DOES_NOT_START_WITH,
            ENDS_WITH,
            DOES_NOT_END_WITH,
            LESS_THAN_OR_EQUAL,
            EQUALS,
            NOT_EQUALS,
            LESS_THAN,
            GREATER_THAN_OR_EQUAL,
            GREATER_THAN,
            BETWEEN,
            IS_NULL,
            IS_NOT_NULL);

    private final static ImmutableList<CFOperator> DATE_OPERATORS =
        ImmutableList.of(
            LESS_THAN_OR_EQUAL,
            LESS_THAN,
            GREATER_THAN_OR_EQUAL,
            GREATER_THAN,
            EQUALS,
            NOT_EQUALS,
            BETWEEN,
            IS_NULL,
            IS_NOT_NULL);

    /**
     * Each supported field type maps to its list. getSupportedOperators returns these lists
     * unchanged, so their order is the order callers receive.
     */
    private final static ImmutableMap<CFFieldType, ImmutableList<CFOperator>> SUPPORTED_TYPES =
        new ImmutableMap.Builder<CFFieldType, ImmutableList<CFOperator>>()
            .put(CFFieldType.INTEGER, INTEGER_OPERATORS)
            .put(CFFieldType.FLOAT, FLOAT_OPERATORS)
            .put(CFFieldType.TEXT, TEXT_OPERATORS)
            .put(CFFieldType.DATE, DATE_OPERATORS)
            .build();

    private final int numberOfParams;
    private final String displayName;



    CFOperator(int numberOfParams, String displayName) {
        this.numberOfParams = numberOfParams;
        this.displayName = displayName;
    }



    /**
     * Returns display name of this operator.
     * @return Display name.
     */
    public String getDisplayName() {
        return displayName;
    }



    /**
     * Returns number of parameters of this operator.
     * @return Number of parameters.
     */
    public int getNumberOfParams() {
        return numberOfParams;
    }



    /**
     * Looks up the list for the given type and checks whether this operator is in it.
     */
    public boolean isFieldTypeSupported(CFFieldType fieldType) {
        return SUPPORTED_TYPES.get(fieldType).contains(this);
    }



    /**
     * Returns list of all supported operators for given field type.
     * @param fieldType Field type.
     * @return List of supported operators.
     */
    public static ImmutableList<CFOperator> getSupportedOperators(CFFieldType fieldType) {
        Preconditions.checkNotNull(fieldType, "Field type cannot be null");
        return SUPPORTED_TYPES.get(fieldType);
    }



    public static ImmutableMap<CFFieldType, ImmutableList<CFOperator>> getSupportedTypes() {
        return SUPPORTED_TYPES;
    }



    /**
     * Indicates whether this operator matches the field value.
     * @param exprValues Values used in expression.
     * @param value Value of the item field that is to be compared
     * with {@code exprValues}.
     * @return True if this operator matches the passed value, false
     * otherwise.
     * @throws IllegalArgumentException If expression value and field
     * value are not compatible.
     * @throws IllegalStateException If this operator does not exist.
     */
    public boolean match(Object exprValues[], Object value) {

        // Null checks go first because they are the only operators that treat a null field value
        // as data rather than as a non-match.
        if (numberOfParams == 0) {
            switch (this) {
                case IS_NULL:
                    return value == null;
                case IS_NOT_NULL:
                    return value != null;
                default:
                    throw new IllegalStateException("Unknown unary operator: " + this);     // NOI18N
            }
        }

        // For every other operator, a null field value, a null operand array or any null operand
        // gives false. This means NOT_EQUALS and DOES_NOT_CONTAIN also return false here.
        if (value == null || isAnyParamNull(exprValues)) {
            return false;
        }

        // Only the first operand's class is checked. The classes must be exactly equal, so a
        // subclass instance is rejected as well.
        if (value.getClass() != exprValues[0].getClass()) {
               throw new IllegalArgumentException(
                       "Incompatible types: " + value.getClass() + " / " + exprValues[0].getClass());  // NOI18N
        }

        switch (this) {

            case IS_DIVISIBLE_BY:
                // A value of 12 with operand 4 matches, and with operand 5 it does not.
                // areParamsValid() rejects operands below 2, which keeps the divisor
                // non-zero.
                return (Integer)value % (Integer)exprValues[0] == 0;

            // The text operators return from inside this switch. All other operators fall through
            // to the Comparable logic below.
            case STARTS_WITH:
                return ((String)value).startsWith((String)exprValues[0]);

            case DOES_NOT_START_WITH:
                return !((String)value).startsWith((String)exprValues[0]);

            case ENDS_WITH:
                return ((String)value).endsWith((String)exprValues[0]);

            case DOES_NOT_END_WITH:
                return !((String)value).endsWith((String)exprValues[0]);

            case CONTAINS:
                return ((String)value).contains((String)exprValues[0]);

            case DOES_NOT_CONTAIN:
                return !((String)value).contains((String)exprValues[0]);

            // The case-insensitive forms upper-case both sides with the default locale. For
            // example, "abc" contains "B".
            case CONTAINS_CASE_INSENSITIVE:
                return ((String)value).toUpperCase().contains(((String)exprValues[0]).toUpperCase());

            case DOES_NOT_CONTAIN_CASE_INSENSITIVE:
                return !((String)value).toUpperCase().contains(((String)exprValues[0]).toUpperCase());
        }

        final Comparable c1 = toComparable(value);
        // BETWEEN includes both bounds. A value of 5 with bounds 3 and 5 matches, because 5 >= 3
        // and 5 <= 5.
        if (this == BETWEEN) {
            final Comparable c2 = toComparable(exprValues[0]);
            final Comparable c3 = toComparable(exprValues[1]);
            return c1.compareTo(c2) >= 0 && c1.compareTo(c3) <= 0;
        }

        // compareTo is called on raw types, so it depends on the class check above. With
        // mismatched classes it would throw ClassCastException.
        final Comparable c2 = (Comparable)exprValues[0];
        int result = c1.compareTo(c2);
        switch (this) {

            case EQUALS:
                return result == 0;
            case NOT_EQUALS:
                return result != 0;
            case LESS_THAN:
                return result < 0;
            case LESS_THAN_OR_EQUAL:
                return result <= 0;
            case GREATER_THAN:
                return result > 0;
            case GREATER_THAN_OR_EQUAL:
                return result >= 0;
            // This is reached only by an operator that is neither a text operator nor an ordering
            // operator.
            default:
                throw new IllegalStateException("Unknown operator: " + this);  // NOI18N
        }
    }



    /**
     * This is the throwing form of the size check in areParamsValid. It throws
     * IllegalArgumentException with the same localized message.
     */
    void checkNumberOfOperands(int actualNumberParams) {
        Preconditions.checkArgument(
                actualNumberParams == numberOfParams,
                getWrongNumberOfOperandsMsg(actualNumberParams));
    }



    /**
     * The message is filled with the display name, the expected count and the actual count, in
     * that order.
     */
    private String getWrongNumberOfOperandsMsg(int actual) {
        return NbBundle.getMessage(
                CFOperator.class,
                "MSG_WrongNumberOfParams",      // NOI18N
                displayName,
                numberOfParams,
                actual);
    }



    /**
     * Returns a message if the parameters passed are not valid from the operator's
     * point of view. If all params are valid, returns null.
     * </p>
     * @param params Parameters to be passed to this operator.
     * @return A message about the problem with parameters or null if all parameters
     * are valid.
     */
    public String areParamsValid(List<Object> params) {

        // The size is checked first so that the later get(0) and get(1) calls stay within range.
        // For example, BETWEEN with one operand returns this message and never reaches the bound
        // check.
        if (params.size() != numberOfParams) {
            return getWrongNumberOfOperandsMsg(params.size());
        }

        String msg = null;

        // The bounds must be in ascending order: (3, 5) and (3, 3) pass, while (5, 3) gives a
        // message.
        if (this == BETWEEN) {
            final Comparable c1 = toComparable(params.get(0));
            final Comparable c2 = toComparable(params.get(1));
            if (c1.compareTo(c2) > 0) {
                msg = NbBundle.getMessage(CFOperator.class, "MSG_WrongArgsForBetween"); // NOI18N
            }
        }
        // This rule makes sure the divisor in match is at least 2, so it is never zero. A value of
        // 1 would match every value, and 0 would cause a division error.
        if (this == IS_DIVISIBLE_BY) {
            final int val = (Integer)params.get(0);
            if (val < 2) {
                msg = NbBundle.getMessage(CFOperator.class, "MSG_MustBeTwoOrMore");     // NOI18N
            }
        }

        // The result is null when there is no problem, and callers treat null as valid.
        return msg;
    }



    private static boolean isAnyParamNull(Object params[]) {
        // A missing operand array counts as a null operand, so match returns false for it instead
        // of failing on exprValues[0].
        if (params == null) {
            return true;
        }
        for (Object o : params) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }



    /**
     * Each caller passes a non-null value: match has already rejected null values, and
     * areParamsValid passes the stored operands.
     */
    private static Comparable<?> toComparable(Object value) {

        if (!(value instanceof Comparable)) {
            throw new IllegalArgumentException("Value is not comparable: " + value.getClass()); // NOI18N
        }
        return (Comparable<?>)value;
    }
}
