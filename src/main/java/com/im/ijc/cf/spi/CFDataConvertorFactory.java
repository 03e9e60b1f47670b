package com.im.ijc.cf.spi;

import com.im.ijc.cf.api.CFDataConvertor;
import com.im.ijc.cf.api.CFFieldType;

/**
 * A factory that produces implementations of the {@code CFDataConvertor}
 * class for individual item field types.
 * <p>
 */
public interface CFDataConvertorFactory {

    /**
     * Creates convertor for a particular item field type.
     * @param fieldType Field type of the item field.
     * @return Convertor for this type.
     */
    CFDataConvertor newConvertor(CFFieldType fieldType);
}
