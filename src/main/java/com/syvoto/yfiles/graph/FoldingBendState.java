package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.markup.common.BendConverter;

/**
 * Represents the state of a bend of a folding edge state.
 * Its {@link IBend} view is provided by {@link #asBend()}.
 */
@GraphML(markupExtensionConverter = BendConverter.class)
public final class FoldingBendState {
  private final FoldingEdgeState edgeState;
  private PointD location;
  private Object tag;

  private BendView bendView;

  /**
   * Creates a new instance.
   */
  FoldingBendState(FoldingEdgeState edge, PointD bendLocation, Object tag) {
    this.edgeState = edge;
    this.location = bendLocation;
    this.tag = tag;
  }

  /**
   * Gets the location of this bend.
   */
  public PointD getLocation() {
    return this.location;
  }

  /**
   * Sets the location of this bend.
   */
  public void setLocation(PointD value) {
    // The location is not stored here; the view applies it and is expected to call updateLocation,
    // so getLocation may not change right away.
    edgeState.getView().setBendLocation(new FoldingBendId(getIndex(), edgeState.getEdgeId()), value, false);
  }

  /**
   * Stores the given location in this state.
   */
  void updateLocation(PointD value) {
    this.location = value;
  }

  FoldingEdgeState getEdgeState() {
    return edgeState;
  }

  /**
   * Gets the user object of this bend.
   */
  public Object getTag() {
    return tag;
  }

  /**
   * Sets the user object of this bend.
   */
  public void setTag(Object value) {
    // Identical tags skip the view call; the tag is only forwarded through the view via updateTag.
    if (tag != value) {
      // Without a master edge the new tag is silently dropped.
      if (edgeState.getMasterEdge() != null) {
        edgeState.getView().setBendTag(new FoldingBendId(getIndex(), edgeState.getEdgeId()), value, true);
      }
    }
  }

  /**
   * Stores the given tag in this state.
   */
  void updateTag(Object value) {
    tag = value;
  }

  /**
   * Gets the index of this bend within the bends of the associated edge state.
   */
  public int getIndex() {
    // The index is searched on every call, so it follows removals of earlier bends.
    return edgeState.indexOf(this);
  }

  /**
   * Returns the {@link com.syvoto.yfiles.graph.IBend} interface that corresponds to the bend represented
   * by this instance.
   * The returned instance simply decorates this instance.
   */
  public IBend asBend() {
    // Created lazily once and reused, so repeated calls return the same IBend.
    return (bendView == null) ? (bendView = new BendView(this)) : bendView;
  }

  /**
   * Decorator instance of a bend that redirects to a bend state.
   */
  @GraphML(markupExtensionConverter = BendConverter.class)
  private static final class BendView implements IBend {
    private final FoldingBendState bendState;

    public BendView(FoldingBendState bendState) {
      this.bendState = bendState;
    }

    @Override
    public Object getTag() {
      return bendState.getTag();
    }

    @Override
    public void setTag(Object value) {
      bendState.setTag(value);
    }

    @Override
    public IPoint getLocation() {
      return bendState.getLocation();
    }

    @Override
    public IEdge getOwner() {
      return bendState.getEdgeState().asEdge();
    }

    @Override
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      // Only ITagOwner and FoldingBendState are answered; everything else yields null.
      if (type == ITagOwner.class) {
        return (TLookup)(this);
      }
      if (type == FoldingBendState.class) {
        return (TLookup)(bendState);
      }
      return null;
    }
  }
}
