package com.syvoto.util.typesystem;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Class representing a field.
 */
public class FieldInfo extends MemberInfo {
    private final Field field;

    /**
     * Creates a new instance.
     *
     * @param field         The field.
     * @param reflectedType The runtime type object used to get this member.
     */
    public FieldInfo(Field field, Type reflectedType) {
        super(field, reflectedType);
        this.field = field;
    }

    /**
     * Gets the custom annotations of the specified type. The result holds zero or one element.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Annotation> T[] getCustomAnnotations(Class<T> attributeType, boolean inherit) {
        T annotation = field.getAnnotation(attributeType);
        if (annotation == null) {
            return (T[]) Array.newInstance(attributeType, 0);
        }
        T[] result = (T[]) Array.newInstance(attributeType, 1);
        result[0] = annotation;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass() && field.equals(((FieldInfo) o).field));
    }

    @Override
    public int hashCode() {
        return field.hashCode();
    }

    @Override
    public String toString() {
        return field.toString();
    }
}
