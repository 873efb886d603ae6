package com.syvoto.util.typesystem;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;

/**
 * Class representing a constructor.
 */
public class ConstructorInfo extends MemberInfo {
    private final Constructor<?> constructor;

    /**
     * Creates a new instance.
     *
     * @param constructor   The constructor.
     * @param reflectedType The runtime type object used to get this member.
     */
    public ConstructorInfo(Constructor<?> constructor, Type reflectedType) {
        super(constructor, reflectedType);
        this.constructor = constructor;
    }

    /**
     * Gets the custom annotations of the specified type. The result holds zero or one element.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Annotation> T[] getCustomAnnotations(Class<T> attributeType, boolean inherit) {
        T annotation = constructor.getAnnotation(attributeType);
        if (annotation == null) {
            return (T[]) Array.newInstance(attributeType, 0);
        }
        T[] result = (T[]) Array.newInstance(attributeType, 1);
        result[0] = annotation;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass() && constructor.equals(((ConstructorInfo) o).constructor));
    }

    @Override
    public int hashCode() {
        return constructor.hashCode();
    }

    @Override
    public String toString() {
        return constructor.toString();
    }
}
