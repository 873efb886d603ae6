/*
 * Holds the shared data provider keys that attach per-edge port constraints and group ids to a
 * graph and are used to look them up; PortConstraintEnforcementStage reads the two constraint keys
 * through graph.getDataProvider. Each key is an edge key typed by the value it carries, built from
 * this class and its own name string. Each key is a single static constant shared by every user,
 * and the names keep the six keys apart.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

/**
 * Contains data provider keys for port constraints and edge groups.
 * 
 * @see com.syvoto.yfiles.layout.PortDirection
 * @see com.syvoto.yfiles.layout.PortConstraint
 * 
 */
public final class PortConstraintKeys
{
	/**
	 * The private constructor keeps the class from being instantiated, since it serves only as a
	 * holder of static constants.
	 */
	private PortConstraintKeys() { }
	
	/**
	 * A data provider key for edges that specifies the desired PortConstraint for the source port of an edge.
	 */
	public static final EdgeDpKey<PortConstraint> SOURCE_PORT_CONSTRAINT_DPKEY =
		new EdgeDpKey<PortConstraint>( PortConstraintKeys.class, "SourcePortConstraintDpKey" );


	/**
	 * A data provider key for edges that specifies the desired PortConstraint for the target port of an edge.
	 */
	public static final EdgeDpKey<PortConstraint> TARGET_PORT_CONSTRAINT_DPKEY =
		new EdgeDpKey<PortConstraint>( PortConstraintKeys.class, "TargetPortConstraintDpKey" );


		/**
	 * A data provider key for edges that specifies a group id at the edge's source endpoint.
	 */
	public static final EdgeDpKey<Object> SOURCE_GROUP_ID_DPKEY = new EdgeDpKey<Object>( PortConstraintKeys.class, "SourceGroupIdDpKey" );


	/**
	 * A data provider key for edges that specifies a group id at the edge's target endpoint.
	 */
	public static final EdgeDpKey<Object> TARGET_GROUP_ID_DPKEY = new EdgeDpKey<Object>( PortConstraintKeys.class, "TargetGroupIdDpKey" );


	/**
	 * A data provider key for edges that specifies a port group id at the edge's source endpoint.
	 */
	public static final EdgeDpKey<Object> SOURCE_PORT_GROUP_ID_DPKEY = new EdgeDpKey<Object>( PortConstraintKeys.class, "SourcePortGroupIdDpKey" );


	/**
	 * A data provider key for edges that specifies a port group id at the edge's target endpoint.
	 */
	public static final EdgeDpKey<Object> TARGET_PORT_GROUP_ID_DPKEY = new EdgeDpKey<Object>( PortConstraintKeys.class, "TargetPortGroupIdDpKey" );
}
