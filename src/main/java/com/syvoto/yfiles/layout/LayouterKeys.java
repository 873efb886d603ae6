/*
 * Holds four data provider keys as String constants. Two are for node and edge identifiers that
 * link matching elements across graph instances, and two mark which nodes and edges a layout
 * should handle. Being strings, each key equals any other String with the same characters.
 */
package com.syvoto.yfiles.layout;

/**
 * Static data provider keys of the <code>NODE_ID_DPKEY</code> and
 * <code>EDGE_ID_DPKEY</code> that associate unique identifiers for nodes and
 * edges with these graph objects.
 * The identifiers are of type <code>Object</code> and can be chosen arbitrarily, 
 * but must be unique (w.r.t. <code>equals</code>) for each node and edge. 
 * <p>
 * Additionally, two static data provider keys of the <code>SELECTED_NODES_DPKEY</code> and
 * <code>SELECTED_EDGES_DPKEY</code> that mark (with true) the elements of the <code>Graph</code> objects 
 * for which the <code>ILayouter</code> should compute the layout.
 * </p>
 */
public final class LayouterKeys
  {
    /**
     * Being private in a final class, this constructor makes the class a holder of constants that
     * is never instantiated.
     */
    private LayouterKeys()
    {
    }


    /**
     * The Node DataProvider key that is used to distinguish between nodes and
     * to associate corresponding nodes of two different graph instances.
     */
    public static final Object NODE_ID_DPKEY =
            "y.layout.Layouter.NODE_ID_DPKEY";

    /**
     * The Edge DataProvider key that is used to distinguish between edges and
     * to associate corresponding edges of two different graph instances.
     */
    public static final Object EDGE_ID_DPKEY =
            "y.layout.Layouter.EDGE_ID_DPKEY";

    /**
     * The Node DataProvider key that marks whether the layout should be computed for the respective node. 
     */
    public static final Object SELECTED_NODES_DPKEY =
            "y.layout.Layouter.SELECTED_NODES";

    /**
     * The Edge DataProvider key that marks whether the layout should be computed for the respective edge. 
     */
    public static final Object SELECTED_EDGES_DPKEY =
            "y.layout.Layouter.SELECTED_EDGES";
  }
