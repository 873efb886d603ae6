/*
 * Answers lookup by exact Class key from a Map: put stores type-checked values, while hasLookup
 * and remove work on the map directly.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Internal;

import java.util.HashMap;
import java.util.Map;

@Deprecated
@Internal
public final class DictionaryLookup implements ILookup {

    public DictionaryLookup() {
        this(new HashMap());
    }

    public DictionaryLookup(Map<Class, Object> backingMap) {
        if (backingMap == null) throw new IllegalArgumentException("Value may not be null!");
        this.backingMap = backingMap;
    }


    private final Map<Class, Object> backingMap;

    public final void put(Class type, Object value) {
        // null passes the check and is stored, so lookup returns null while hasLookup still
        // reports true.
        if (value == null || type.isInstance(value)) {
            backingMap.put(type, value);
        } else {
            throw new IllegalArgumentException("Value not of type!");
        }
    }


    @Override
    public final Object lookup(Class type) {
        return backingMap.get(type);
    }

    public final boolean hasLookup(Class type) {
        return backingMap.containsKey(type);
    }

    public final void remove(Class type) {
        backingMap.remove(type);
    }

}
