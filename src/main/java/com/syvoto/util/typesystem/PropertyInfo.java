/*
 * Describes a property as a pair of accessor MethodInfo objects, a getter and a setter, and
 * performs reads and writes through them. A getter that takes one argument marks the property as
 * indexed, with that argument's type as the index type. The argument counts of the accessors
 * decide whether the index is passed on. Equality and hashing depend only on the two accessors.
 */
package com.syvoto.util.typesystem;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

/**
 * Class representing a property.
 * <p/>
 * Instances of this class describe a property of a class. This can be an instance property or a static property.
 */
public class PropertyInfo extends MemberInfo {
    private MethodInfo readMethod;
    private MethodInfo writeMethod;

    /**
     * Holds one entry when the getter takes a single argument, and otherwise the empty array.
     */
    private Type[] indexParameterTypes;

    /**
     * Creates a new instance.
     *
     * @param name          The name of the property.
     * @param attributes    The attributes of the property.
     * @param declaringType The class that declares this type.
     * @param reflectedType The runtime type object used to get this member.
     * @param getter        Reflection information on the getter.
     * @param setter        Reflection information on the setter.
     */
    public PropertyInfo(String name, int attributes, Class<?> declaringType, Class<?> reflectedType, MethodInfo getter , MethodInfo setter) {
        super(name, attributes, declaringType, reflectedType);
        this.readMethod = getter;
        this.writeMethod = setter;

        // Construction reads the getter's parameters when a getter is supplied. For example, a
        // getter like getItem(int) gives an index type of int.
        ParameterInfo[] indexParameters = this.readMethod != null ? this.readMethod.getParameters() : new ParameterInfo[0];
        if (indexParameters.length == 1) {
            indexParameterTypes = new Type[]{indexParameters[0].getParameterType()};
        }
        else {
            // emptyTypes is an instance field initialiser, which runs before this constructor
            // body, so it is already non-null here.
            indexParameterTypes = emptyTypes;
        }
    }

    /**
     * Gets the type of the property.
     * <p/>
     * If the property doesn't have a read method, the type is determined via the write method.
     *
     * @return a {@link Class} instance representing a {@link Class}.class style Java type.
     */
    public Class getPropertyType() {
        // Uses the getter's return type, converted to a Class by TypeExtensions; without a getter
        // it falls back to the setter's first parameter type.
        if (readMethod != null) {
            return TypeExtensions.getClassFromType(readMethod.getReturnType());
        } else {
            return TypeExtensions.getClassFromType(writeMethod.getParameters()[0].getParameterType());
        }
    }

    /**
     * Gets a value indicating whether the property can be read.
     */
    public boolean isCanRead() {
        return readMethod != null;
    }

    /**
     * Returns the reflection information on the getter of this property.
     */
    public MethodInfo getGetMethod() {
        return readMethod;
    }

    /**
     * Gets a value indicating whether the property can be wrote to.
     */
    public boolean isCanWrite() {
        return writeMethod != null;
    }

    /**
     * Returns the reflection information on the setter of this property.
     */
    public MethodInfo getSetMethod() {
        return writeMethod;
    }

    /**
     * Sets the value of the property of the given object to the given value.
     *
     * @param obj The instance whose property should be set.
     * @param value The new value.
     * @param index Optional index values for indexed properties. This value should be null for non-indexed properties.
     */
    public void setValue(Object obj, Object value, Object index)
            throws InvocationTargetException, IllegalAccessException {
        // A two-argument setter is called as (index, value), for example setItem(int, Object);
        // otherwise the index is dropped and only the value is passed.
        if (writeMethod.getParameters().length == 2) {
            writeMethod.invoke(obj, index, value);
        } else {
            writeMethod.invoke(obj, value);
        }
    }

    /**
     * Gets the value of the property.
     *
     * @param obj The instance whose property should be queried.
     * @param index Optional index values for indexed properties. This value should be null for non-indexed properties.
     */
    public Object getValue(Object obj, Object index) throws java.lang.reflect.InvocationTargetException, IllegalAccessException {
        if (readMethod.getParameters().length == 1) {
            return readMethod.invoke(obj, index);
        }
        // A null argument array means Method.invoke calls the getter with no arguments; the index
        // is ignored on this path.
        return readMethod.invoke(obj, (Object[]) null);
    }

    private final Type[] emptyTypes = new Type[0];

    /** Gets the optional types of the index parameters.
     */
    public Type[] getIndexParameters() {
        return indexParameterTypes;
    }

    /**
     * @param <T> a {@link Annotation} subtype.
     */
    @Override
    public <T extends Annotation> T[] getCustomAnnotations(Class<T> attributeType, boolean inherit) {
        // The getter's annotations take precedence; the setter is consulted only when there is no
        // getter.
        if (readMethod != null) {
            return readMethod.getCustomAnnotations(attributeType, inherit);
        }
        return writeMethod.getCustomAnnotations(attributeType, inherit);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PropertyInfo that = (PropertyInfo) o;
        // Name, declaring type and attributes are not compared, so two properties with the same
        // accessors are equal.
        if (readMethod != null ? !readMethod.equals(that.readMethod) : that.readMethod != null) return false;
        if (writeMethod != null ? !writeMethod.equals(that.writeMethod) : that.writeMethod != null) return false;

        return true;        
    }

    @Override
    public int hashCode() {
        // Combines the two accessor hashes as 31 times the getter's plus the setter's, with 0 for
        // a missing accessor, which keeps it consistent with equals.
        return 31 * (readMethod != null ? readMethod.hashCode() : 0) + (writeMethod != null ? writeMethod.hashCode() : 0);
    }
}
