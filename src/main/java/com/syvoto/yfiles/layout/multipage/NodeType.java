package com.syvoto.yfiles.layout.multipage;

/**
 * The types of the nodes that the element factory creates for the page graphs.
 */
public enum NodeType {

    /**
     * A node that stands for the edges leading to another page.
     */
     CONNECTOR(1),

    /**
     * A node that refers to a proxy of a node on another page.
     */
     PROXY_REFERENCE(2),

    /**
     * A copy of a node of another page.
     */
     PROXY(3);

    private final int code;

     NodeType( int i ) {
        code = i;
    }

	public int value() {
		return code;
	}
}
