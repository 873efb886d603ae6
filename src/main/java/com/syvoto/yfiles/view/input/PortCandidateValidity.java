package com.syvoto.yfiles.view.input;

/**
 * Whether a port candidate may be used: valid, invalid, or to be asked anew with
 * {@link IPortCandidate#getPortCandidateAt} for the location where the edge ends.
 */
public enum PortCandidateValidity {
  VALID,
  INVALID,
  DYNAMIC
}
