/*
 * Wraps a reflected Method and exposes its generic parameter and return types, its annotations,
 * and invocation. The constructor builds one ParameterInfo per parameter up front. Identity is
 * based on the method's toString(), which is computed once and cached, so equals and hashCode
 * agree. PropertyInfo uses these objects as its getter and setter.
 */
package com.syvoto.util.typesystem;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * Class representing a method.
 */
public class MethodInfo extends MemberInfo {
    private ParameterInfo[] parameters;
    private Type returnType;
    private Method method;
    /**
     * Lazily filled copy of method.toString(); it is the sole basis of equals and hashCode.
     */
    private String cachedName;

    /**
     * Creates a new instance.
     *
     * @param member The method.
     */
    public MethodInfo(Method member, Type reflectedType) {
        super(member, reflectedType);
        method = member;
        // Generic types keep their type arguments, for example List<String> rather than the raw
        // List.
        java.lang.reflect.Type[] parameterTypes = method.getGenericParameterTypes();

        parameters = new ParameterInfo[parameterTypes.length];
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        int count = parameterTypes.length;
        for (int i = 0; i < count; i++) {
            java.lang.reflect.Type parameterType = parameterTypes[i];
            // getParameterAnnotations is parallel to the parameter types, so index i pairs each
            // type with the annotations of the same parameter.
            parameters[i] = new ParameterInfo(parameterType, parameterAnnotations[i]);
        }
        this.returnType = method.getGenericReturnType();
    }

    /**
     * Gets the description of the parameters of this method.
     *
     * @return an array of {@link ParameterInfo ParameterInfo} instances.
     */
    public ParameterInfo[] getParameters() {
        return parameters;
    }

    /**
     * Invokes this method.
     *
     * @param obj  the object the underlying method is invoked from
     * @param args the arguments used for the method call
     */
    public Object invoke(Object obj, Object... args)
            throws InvocationTargetException, IllegalAccessException {
        return method.invoke(obj, args);
    }

    /**
     * Gets the return type of this method.
     */
    public Type getReturnType() {
        return returnType;
    }

    /**
     * Gets all custom attributes of the specified type.
     *
     * @param attributeType      the type of the requested annotation.
     * @param inherit            {@code true} search for inherited attributes. Note: This is ignored.
     * @param <T>                a {@link Annotation} subtype.
     */
    @Override
    public <T extends Annotation> T[] getCustomAnnotations(Class<T> attributeType, boolean inherit) {
        // The result holds zero or one element, and inherit is not consulted. The array is created
        // with Array.newInstance, so its runtime component type is attributeType and the cast to
        // T[] holds.
        Annotation annotation = method.getAnnotation(attributeType);
        if (annotation != null) {
            Annotation a[] = (Annotation[]) Array.newInstance(attributeType, 1);
            a[0] = annotation;
            return (T[]) a;
        } else {
            return (T[]) Array.newInstance(attributeType, 0);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MethodInfo that = (MethodInfo) o;
        // Method.toString includes the declaring class, return type, name and parameter types, so
        // two infos built for the same method with different reflected types compare equal.
        return toString().equals(that.toString());
    }

    @Override
    public String toString() {
        if (cachedName == null) {
            cachedName = method.toString();
        }
        return cachedName;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
