package com.im.ijc.cf.impl;

import com.im.ijc.cf.api.CFDataConvertor;
import com.im.ijc.cf.api.CFFieldType;
import com.im.ijc.cf.spi.CFDataConvertorFactory;

import java.util.Date;

import org.openide.util.lookup.ServiceProvider;

/**
 * Default factory of convertors, registered in the default lookup.
 *
 * <p>Each convertor turns the values it accepts into one class, because
 * operators compare values of the very same class: INTEGER gives Integer,
 * FLOAT Double, TEXT String and DATE java.util.Date.</p>
 */
@ServiceProvider(service = CFDataConvertorFactory.class)
public final class DefaultCFDataConvertorFactory implements CFDataConvertorFactory {

    @Override
    public CFDataConvertor newConvertor(CFFieldType fieldType) {
        return new Convertor(fieldType);
    }

    private static final class Convertor extends CFDataConvertor {

        private final CFFieldType fieldType;

        Convertor(CFFieldType fieldType) {
            this.fieldType = fieldType;
        }

        @Override
        public boolean checkDataAcceptance(Object value) {
            // Null is never accepted here, although convert passes it through unchanged.
            return value != null && toFieldType(value) != null;
        }

        /**
         * Null stays null, so that IS_NULL can match it; a value that is not
         * accepted throws IllegalArgumentException.
         */
        @Override
        public Object convert(Object value) {
            if (value == null) {
                return null;
            }
            Object converted = toFieldType(value);
            if (converted == null) {
                throw new IllegalArgumentException("Value " + value + " of " + value.getClass() //NOI18N
                        + " cannot be converted to " + fieldType); //NOI18N
            }
            return converted;
        }

        /**
         * @return The non-null value in the class of the field type, or null
         * if it is not accepted.
         */
        private Object toFieldType(Object value) {
            switch (fieldType) {
                case INTEGER:
                    if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                        // Short and Byte widen to int without loss.
                        return ((Number)value).intValue();
                    }
                    if (value instanceof Long) {
                        long l = (Long)value;
                        // A long outside the int range is refused rather than truncated: 5L gives
                        // 5, 3000000000L gives null.
                        return l == (int)l ? Integer.valueOf((int)l) : null;
                    }
                    if (value instanceof String) {
                        try {
                            // Surrounding blanks are ignored, so " 5 " gives 5; "1.5" or text
                            // beyond the int range is refused.
                            return Integer.parseInt(((String)value).trim());
                        } catch (NumberFormatException exc) {
                            return null;
                        }
                    }
                    return null;
                case FLOAT:
                    if (value instanceof Number) {
                        // Any Number becomes a double, which can lose precision for longs above
                        // 2^53.
                        return ((Number)value).doubleValue();
                    }
                    if (value instanceof String) {
                        try {
                            return Double.parseDouble(((String)value).trim());
                        } catch (NumberFormatException exc) {
                            return null;
                        }
                    }
                    return null;
                case TEXT:
                    // Every non-null value is accepted as text through toString, so 7 becomes "7".
                    return value.toString();
                case DATE:
                    // java.sql.Date and Timestamp become a plain Date of the same time.
                    return value instanceof Date ? new Date(((Date)value).getTime()) : null;
                default:
                    // Reached only if a field type has no case above.
                    throw new IllegalStateException("Unknown field type: " + fieldType); //NOI18N
            }
        }
    }
}
