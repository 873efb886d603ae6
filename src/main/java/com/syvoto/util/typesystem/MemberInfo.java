package com.syvoto.util.typesystem;

import java.lang.annotation.Annotation;
import java.lang.reflect.Member;
import java.lang.reflect.Type;

/**
 * Base class of the descriptions of class members.
 */
public abstract class MemberInfo {
    private final String name;
    private final int attributes;
    private final Class<?> declaringType;
    private final Type reflectedType;

    /**
     * Creates the description of a reflected member.
     *
     * @param member        The member.
     * @param reflectedType The runtime type object used to get this member.
     */
    protected MemberInfo(Member member, Type reflectedType) {
        this(member.getName(), member.getModifiers(), member.getDeclaringClass(), reflectedType);
    }

    /**
     * Creates a new instance.
     *
     * @param name          The name of the member.
     * @param attributes    The attributes of the member.
     * @param declaringType The class that declares this member.
     * @param reflectedType The runtime type object used to get this member.
     */
    protected MemberInfo(String name, int attributes, Class<?> declaringType, Type reflectedType) {
        this.name = name;
        this.attributes = attributes;
        this.declaringType = declaringType;
        this.reflectedType = reflectedType;
    }

    /**
     * Gets the name of the member, without the name of its type.
     */
    public String getSimpleName() {
        return name;
    }

    /**
     * Gets the attributes of the member.
     */
    public int getAttributes() {
        return attributes;
    }

    /**
     * Gets the class that declares this member.
     */
    public Class<?> getDeclaringType() {
        return declaringType;
    }

    /**
     * Gets the runtime type object used to get this member.
     */
    public Type getReflectedType() {
        return reflectedType;
    }

    /**
     * Gets all custom annotations of the specified type.
     *
     * @param attributeType the type of the requested annotation.
     * @param inherit       {@code true} search for inherited annotations.
     * @param <T>           a {@link Annotation} subtype.
     * @return the annotations, an empty array if there are none.
     */
    public abstract <T extends Annotation> T[] getCustomAnnotations(Class<T> attributeType, boolean inherit);
}
