package com.syvoto.yfiles.graphml;

/**
 * Names of well-known GraphML attributes.
 * 
 */
public final class StandardAttributeNames {
    /**
     * GraphML attribute name for node geometry attributes.
     * 
     */
    public static final String NODE_GEOMETRY_KEY_NAME = "NodeGeometry";

    /**
     * GraphML attribute name for node style attributes.
     * 
     */
    public static final String NODE_STYLE_KEY_NAME = "NodeStyle";

    /**
     * GraphML attribute name for general graph settings.
     * 
     */
    public static final String GRAPH_SETTINGS_KEY_NAME = "GraphSettings";

    /**
     * GraphML attribute name for user-defined data on graphs, nodes, and
     * edges.
     * 
     */
    public static final String ITEM_TAG_KEY_NAME = "UserTags";

    /**
     * GraphML attribute name for node labels.
     * 
     */
    public static final String NODE_LABELS_KEY_NAME = "NodeLabels";

    /**
     * GraphML attribute name for edge style attributes.
     * 
     */
    public static final String EDGE_STYLE_KEY_NAME = "EdgeStyle";

    /**
     * GraphML attribute name for port style attributes.
     * 
     */
    public static final String PORT_STYLE_KEY_NAME = "PortStyle";

    /**
     * GraphML attribute name for edge labels.
     * 
     */
    public static final String EDGE_LABELS_KEY_NAME = "EdgeLabels";

    /**
     * GraphML attribute name for edge geometry attributes.
     * 
     */
    public static final String EDGE_GEOMETRY_KEY_NAME = "EdgeGeometry";

    /**
     * GraphML attribute name for edge reference occurrences.
     * 
     */
    public static final String EDGE_REFERENCE_KEY_NAME = "EdgeReference";

    /**
     * GraphML attribute name for port locations.
     * 
     */
    public static final String PORT_LOCATION_KEY_NAME = "PortLocationParameter";

    // no instances allowed
    private StandardAttributeNames() {
    }
}
