package com.im.ijc.cf.api;

/**
 * Type of object used inside a given CFExpressionSet.
 */
public enum CFFieldType {
    INTEGER,
    FLOAT,
    TEXT,
    DATE;

    /**
     * The convertor is looked up again on every call, and each call asks the factory for a new
     * one.
     */
    public CFDataConvertor getConvertor() {
        return CFDataConvertor.findConvertor(this);
    }
}
