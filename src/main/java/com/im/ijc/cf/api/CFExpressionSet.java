package com.im.ijc.cf.api;

import com.google.common.base.Preconditions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.util.WeakListeners;

/**
 * Membership of expressions of preset type associated to a bin.
 *
 * <p>The logical or is implied between the expressions.</p>
 */
public final class CFExpressionSet extends CFNamedItem {

    public static final String PROP_FIELD_TYPE = "fieldType"; //NOI18N
    public static final String PROP_DEFAULT_BIN = "defaultBin"; //NOI18N
    public static final String PROP_EXPRESSIONS = "expressions"; //NOI18N
    private final CFBinSet binSet;
    private final PropertyChangeListener binSetsPCL;
    private CFFieldType fieldType;
    private List<CFExpression> expressions;
    private CFBin defaultBin;

    CFExpressionSet(CFBinSet binSet, String displayName, CFFieldType fieldType,
            CFBin defaultBin, String id) {
        super(displayName, id);
        // Each expression set stays bound to one bin set for its lifetime.
        this.binSet = Preconditions.checkNotNull(binSet, "Binset cannot be null");
        this.fieldType = Preconditions.checkNotNull(fieldType,
                "Field type cannot be null");
        this.defaultBin = Preconditions.checkNotNull(defaultBin,
                "Default bin cannot be null");
        // The default bin must belong to the bound bin set.
        binSet.checkContains(defaultBin);
        expressions = new ArrayList<CFExpression>(5);
        // install propertychangelistener on bins in binsets
        binSetsPCL = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (CFBinSet.PROP_BINS.equals(evt.getPropertyName())) {
                    // bins has been deleted or added so we need to validate
                    // expresion set.
                    validateExpressionSet();
                }
            }
        };
        // A weak listener lets this set be garbage collected while its bin set still lives.
        binSet.addPropertyChangeListener(WeakListeners.propertyChange(binSetsPCL, binSet));
    }

    /**
     * @return The default bin of this expression set.
     */
    public CFBin getDefaultBin() {
        return defaultBin;
    }

    /**
     * Set the default bin for this set. Not appropriate new value is checked
     * with IllegalArgumentException.
     */
    public void setDefaultBin(CFBin defaultBin) {
        CFBin old = this.defaultBin;
        // A null argument throws here, and no event fires when the bin does not change.
        if (!old.equals(defaultBin)) {
            binSet.checkContains(defaultBin);
            this.defaultBin = defaultBin;
            getPCS().firePropertyChange(CFExpressionSet.PROP_DEFAULT_BIN, old, defaultBin);
        }
    }

    /**
     * @return Bin set for which this expression set associated to.
     */
    public CFBinSet getBinSet() {
        return binSet;
    }

    /**
     * @return The type used by this expression set.
     */
    public CFFieldType getFieldType() {
        return fieldType;
    }

    /**
     * Set field type to be used. All existing operations will be filtered
     * accordingly and new type will be applied on values.
     */
    public void setFieldType(CFFieldType fieldType) {
        CFFieldType old = this.fieldType;
        if (!old.equals(fieldType)) {
            // The new type is stored first because the CFExpression constructor converts values
            // using the parent's current field type.
            this.fieldType = fieldType;
            // filter expressions
            CFDataConvertor convertor = fieldType.getConvertor();
            List<CFExpression> oldList = getExpressions();
            List<CFExpression> newList = new ArrayList<CFExpression>(oldList.size());
            for (CFExpression expr : oldList) {
                CFOperator operator = expr.getOperator();
                if (!operator.isFieldTypeSupported(fieldType)) {
                    continue;
                }
                // Expressions whose operator does not support the type, whose values are not
                // accepted or whose converted values fail the operator's check are dropped
                // without notice.
                Object[] newValues = convertValues(convertor, expr.getValues());
                if (newValues == null) {
                    continue;
                }
                try {
                    CFExpression newExpr = new CFExpression(this, operator, newValues, expr.getBin());
                    newList.add(newExpr);
                } catch (IllegalArgumentException ex) {
                    continue;
                }
            }
            expressions = newList;
            getPCS().firePropertyChange(PROP_FIELD_TYPE, old, fieldType);
            // fire same prop change also on expressions.
            fireExpressionsPropChange(oldList);
        }
    }

    /**
     * Helper to convert values with the given convertor.
     *
     * @return Converted values or null if any value is not accepted.
     */
    public static Object[] convertValues(CFDataConvertor convertor, Object[] values) {
        Object[] newValues = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            if (!convertor.checkDataAcceptance(values[i])) {
                // A null result means at least one value was rejected, so the caller drops that
                // expression.
                return null;
            }
            newValues[i] = convertor.convert(values[i]);
        }
        return newValues;
    }

    /**
     * This method is invoked when there is an change in the binsets that
     * this expression set relies on.
     */
    private void validateExpressionSet() {
        Set<CFBin> bins = new HashSet<CFBin>(binSet.getBins());
        // if the default bin was removed, pick any remaining bin.
        if (!bins.contains(getDefaultBin())) {
            // A bin set always keeps at least one bin, so next() always has a bin to return.
            setDefaultBin(bins.iterator().next());
        }
        // make sure that all the operations use only existing bins otherwise
        // remove them.
        for (CFExpression expr : getExpressions()) {
            if (!bins.contains(expr.getBin())) {
                removeExpression(expr);
            }
        }
    }

    /**
     * Add expression for given operator and bin.
     */
    public CFExpression addExpression(CFOperator operator, Object[] values, CFBin bin) {
        if (operator == null || values == null || bin == null) {
            throw new IllegalArgumentException("Arguments cannot be null:"
                    + " operator=" + operator + ", values=" + values + ", bin=" + bin);
        }
        // bin must be in binset this expression set is associated to.
        binSet.checkContains(bin);
        if (!operator.isFieldTypeSupported(fieldType)) {
            throw new IllegalArgumentException("Type " + fieldType
                    + " is not supported by operator " + operator);
        }
        CFExpression expr = new CFExpression(this, operator, values, bin);
        List<CFExpression> oldList = getExpressions();
        expressions.add(expr);
        fireExpressionsPropChange(oldList);
        return expr;
    }

    /**
     * Gives caller a list of expressions.
     *
     * <p>You cannot change order of expressions based on the list given you.
     * New list will be provided to your PropertyChangeListener.</p>
     *
     * @return Copy of the list of CFExpression instances.
     */
    public List<CFExpression> getExpressions() {
        return new ArrayList<CFExpression>(expressions);
    }

    /**
     * Remove expression.
     */
    public void removeExpression(CFExpression expr) {
        if (!expressions.contains(expr)) {
            throw new IllegalArgumentException("Expression set doesn't contain the expression: " + expr);
        }
        List<CFExpression> oldList = getExpressions();
        expressions.remove(expr);
        fireExpressionsPropChange(oldList);
    }

    /**
     * Remove all expressions.
     */
    public void removeAllExpressions() {
        List<CFExpression> oldList = getExpressions();
        expressions.clear();
        fireExpressionsPropChange(oldList);
    }

    private void fireExpressionsPropChange(List<CFExpression> oldList) {
        List<CFExpression> newList = getExpressions();
        getPCS().firePropertyChange(PROP_EXPRESSIONS, oldList, newList);
    }

    /**
     * This is the core of whole classifier API and the reason why
     * expressions are so important and have the implied or relation.
     *
     * <p>All the events and configuration of this object bends into this
     * main function than basically says: "Give me your data and I say
     * how display them".</p>
     *
     * @return CFFormatter for given value.
     */
    public CFFormatter getFormattingForValue(Object value) {
        // The first matching expression in list order decides the formatter, which gives the
        // implied logical or.
        for (CFExpression expr : expressions) {
            if (expr.match(value)) {
                return expr.getBin().getFormatter();
            }
        }
        // if nothing found, use default bin
        return defaultBin.getFormatter();
    }

}
