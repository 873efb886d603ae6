/*
 * Passes objects to IWriteContext.serialize, sometimes through a ChildWriteContext whose
 * serialization properties differ from the parent's. The generic serialize compares the
 * WRITE_SCHEMA_LOCATIONS property with the object; when they differ, it writes the object in a
 * child context that holds it in that property. serializeReplacement always uses a child context
 * that stores an original-to-replacement map entry under DEFAULT_VALUE_SERIALIZER_FACTORY. The
 * child is always handed to the parent's serialize method, so the parent performs the actual
 * write.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.util.MapExtensions;

/**
 * Helper methods for serializing objects through an {@link  IWriteContext} .
 * 
 */
public final class WriteContextExtensions {
    // no instances allowed
    private WriteContextExtensions() {
    }

    /**
     * Serializes the given object.
     * 
     * If the serialization property {@link  SerializationProperties#WRITE_SCHEMA_LOCATIONS }
     * holds a different object, the given object is written in a child context
     * that holds it in that property instead.
     * 
     */
    public static final <T> void serialize(Class<T> graphType, IWriteContext context, T serializableGraph)
            throws SerializationNotSupportedException {
        // When the SerializableGraph is NOT the stored object
        // we treat it as replacement
        // i.e. we WRITE it in a child context...
        Object inputGraph = context.getSerializationProperty(Object.class, SerializationProperties.WRITE_SCHEMA_LOCATIONS);
        // The comparison uses equals, so a null property, or a property equal to the object, skips
        // the child context entirely.
        if (inputGraph != null && !inputGraph.equals(serializableGraph)) {
            ChildWriteContext childContext = new ChildWriteContext(context);
            // Both overrides live only in the child context; the parent's properties stay as they
            // were.
            childContext.setSerializationProperty(SerializationProperties.HEADER_COMMENT, GraphMLSharingMode.AUTO);
            childContext.setSerializationProperty(SerializationProperties.WRITE_SCHEMA_LOCATIONS, serializableGraph);
            // write the replacement...
            context.serialize(graphType, childContext, serializableGraph);
            // the graph has already been written
            if (!GraphMLIOHandler.controlFlag) {
                // Returning here stops the call below from writing the same object a second time.
                return;
            }
        }
        // write the graph in the given context
        context.serialize(graphType, context, serializableGraph);
    }

    /**
     * Serializes the given object as the given type in the given context.
     * 
     */
    public static final void serialize(IWriteContext context, Object graph, Class type)
            throws SerializationNotSupportedException {
        // The arguments come in a different order than in IWriteContext.serialize: the graph comes
        // before the type here.
        context.serialize(type, context, graph);
    }

    /**
     * Serializes the given replacement in a child context that maps the
     * original object to its replacement.
     */
    public static final <T> void serializeReplacement(Class<T> graphType, IWriteContext context, Object original,
                                                      T serializableGraph) throws SerializationNotSupportedException {
        ChildWriteContext childContext = new ChildWriteContext(context);
        // The entry has the original as its key and the replacement as its value, so code reading
        // this property can relate the two.
        childContext.setSerializationProperty(SerializationProperties.DEFAULT_VALUE_SERIALIZER_FACTORY,
                MapExtensions.createMapEntry(original, serializableGraph));
        context.serialize(graphType, childContext, serializableGraph);
    }

    /**
     * Returns the current object in the serialization context at the time this
     * method is invoked.
     */
    @SuppressWarnings("unchecked")
    public static final <T> T getCurrent(IWriteContext context) {
        // The cast is unchecked, so a wrong T only shows up as a ClassCastException where the
        // caller assigns the result.
        return (T) context.getCurrentObject();
    }
}
