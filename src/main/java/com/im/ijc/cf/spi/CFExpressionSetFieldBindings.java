package com.im.ijc.cf.spi;

import com.google.common.base.Optional;
import com.im.ijc.cf.api.CFExpressionSet;

/**
 * Maps display names to CF item field bindings.
 */
public interface CFExpressionSetFieldBindings<T> {

    /**
     * Returns display name for the passed item field binding.
     * @param expressionSet CF Expression set that is associated with the expressions.
     * @param initParam Initial Parameter which is passed in by calling APIs.
     * @return Display name of the binding.
     */
    String getDisplayName(CFExpressionSet expressionSet, Optional<T> initParam);
}
