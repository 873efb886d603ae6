/*
 * Holds the generic type of one method parameter, as MethodInfo reads it by reflection; only the
 * type is stored from what the constructor receives.
 */
package com.syvoto.util.typesystem;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Class representing an method parameter.
 * <p/>
 * An instance of this class gives access to the type of a parameter of a method.
 */
public class ParameterInfo {
    private Type parameterType;

    /**
     * Creates a new instance.
     */
    public ParameterInfo(Type parameter, Annotation[] parameterAnnotations) {
        this.parameterType = parameter;
    }

    /**
     * Gets the type of the parameter.
     *
     * @return the {@link Type} of the parameter.
     */
    public Type getParameterType() {
        return parameterType;
    }
}
