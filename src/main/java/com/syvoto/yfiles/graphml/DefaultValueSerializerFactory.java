package com.syvoto.yfiles.graphml;

/**
 * The type of the serialization property
 * {@link SerializationProperties#DEFAULT_VALUE_SERIALIZER_FACTORY}, which the writer uses to
 * relate an object to the replacement that is written in its place.
 */
public interface DefaultValueSerializerFactory {
}
