package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.IPortOwner;

/**
 * An interface representing a candidate for a port at which edges
 * may start or end.
 * It allows for creating a new port instance or retrieving
 * an existing port.
 */
public interface IPortCandidate {
  /**
   * Returns a user object associated with this port candidate.
   */
  public Object getCandidateTag();

  /**
   * Returns the validity of this candidate.
   */
  public PortCandidateValidity getValidity();

  /**
   * Gets the most specific port candidate at a location.
   * @param context The context to obtain services from.
   * @param atLocation The location to check for possibly more specific port candidates at.
   */
  public IPortCandidate getPortCandidateAt(IInputModeContext context, PointD atLocation);

  /**
   * Gets the {@link IPortLocationModelParameter parameter} at which an actual port should be created.
   */
  public IPortLocationModelParameter getLocationModelParameter();

  /**
   * Gets the owner this port candidate is associated with.
   */
  public IPortOwner getOwner();

  /**
   * Gets the actual port instance, if there is one.
   */
  public IPort getInstance();

  /**
   * Creates an actual port instance at the location designated by this port candidate.
   */
  public IPort createInstance(IInputModeContext context);
}
