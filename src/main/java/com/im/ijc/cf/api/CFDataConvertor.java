package com.im.ijc.cf.api;

import com.im.ijc.cf.spi.CFDataConvertorFactory;

import org.openide.util.Lookup;

/**
 * Converts data to the form used by expressions of a given field type.
 *
 * <p>Used by CFExpression set to convert supplied objects in accepted form
 * prior comparing with objects delivered by external sources.</p>
 */
public abstract class CFDataConvertor {

    /*
     * Has package friendly access to prevent external clients to obtain the
     * convertor directly; the factory is looked up in the default lookup.
     */

    static CFDataConvertor findConvertor(CFFieldType fieldType) {
        // Only the first factory found in the default lookup is used, and none at all is an error.
        CFDataConvertorFactory factory = Lookup.getDefault().lookup(CFDataConvertorFactory.class);
        if (factory == null) {
            throw new IllegalStateException("No CFDataConvertorFactory registered in lookup."); //NOI18N
        }
        return factory.newConvertor(fieldType);
    }

    /**
     * Returns whether the value can be converted to the field type.
     */
    public abstract boolean checkDataAcceptance(Object value);

    public abstract Object convert(Object value);
}
