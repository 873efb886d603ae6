/*
 * Stores values under TypedKey keys and falls back to the key's own default value when no entry
 * exists. A key set to null therefore differs from an absent key: get returns null for it rather
 * than the default, and contains reports it. Each value is wrapped in a ValueEntry that keeps the
 * value's static type, so visitEntries can hand the key and value to a generic EntryVisitor.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.HashMap;
import java.util.Map;

/**
 * A mapper between typed keys and associated values.
 */
public final class TypedKeyMapper {
    private abstract static class EntryBase {
        EntryBase() {
        }

        abstract Object getValue();

        /**
         * The property array is passed unchanged to the visitor, which lets the visitor hand data
         * back to whoever called visitEntries.
         */
        abstract void visit(TypedKeyMapper.EntryVisitor visitor, Object key, Object[] property);
    }

    interface EntryVisitor {
        <T> void visit(TypedKey<T> key, T value, Object[] property);
    }

    /**
     * Keys are matched by the equals and hashCode of TypedKey.
     */
    private final HashMap<Object, TypedKeyMapper.EntryBase> entries = new HashMap<Object, TypedKeyMapper.EntryBase>();

    /**
     * Retrieves the value of this mapper or the key's default value if there is no value.
     */
    @SuppressWarnings("unchecked")
    public final <T> T get(TypedKey<T> key) {
        ObjectReference<TypedKeyMapper.EntryBase> e = new ObjectReference<TypedKeyMapper.EntryBase>();
        // tryGetValue succeeds for a key mapped to null, so that case returns null and never
        // reaches the default.
        if (MapExtensions.tryGetValue(this.entries, key, e)) {
            return (T) e.value.getValue();
        }
        return key.getDefaultValue();
    }

    /**
     * Sets a value for the given key.
     */
    public final <T> void set(TypedKey<T> key, T value) {
        // Replaces any earlier entry for the same key.
        this.entries.put(key, new TypedKeyMapper.ValueEntry<T>(value));
    }

    /**
     * Removes a value.
     */
    public final <T> void removeValue(TypedKey<T> key) {
        this.entries.remove(key);
    }

    /**
     * Checks whether a mapping exists for the given key.
     */
    public final <T> boolean contains(TypedKey<T> key) {
        return this.entries.containsKey(key);
    }

    /**
     * Clears all mappings in this mapping.
     */
    public final void clear() {
        this.entries.clear();
    }

    /**
     * Visits the value entries in this mapper
     */
    final void visitEntries(EntryVisitor visitor, Object... returnData) {
        boolean controlFlag = MarkupExtension.controlFlag;
        // The visiting order follows the HashMap and is not defined, and the same returnData array
        // goes to every visit call.
        for (Map.Entry<Object, TypedKeyMapper.EntryBase> entry : this.entries.entrySet()) {
            entry.getValue().visit(visitor, entry.getKey(), returnData);
            if (controlFlag) {
                break;
            }
        }
    }

    private static final class ValueEntry<T> extends TypedKeyMapper.EntryBase {
        private final T value;

        public ValueEntry(T value) {
            this.value = value;
        }

        @Override
        Object getValue() {
            return this.value;
        }

        @Override
        void visit(TypedKeyMapper.EntryVisitor visitor, Object key, Object[] property) {
            // The raw cast holds because set only stores a ValueEntry<T> under a TypedKey<T> with
            // the same T.
            visitor.visit((TypedKey) key, this.value, property);
        }
    }

}
