/*
 * Holds the text, layout parameter, style, preferred size and tag of one label, plus the owner
 * state that keeps it; all are final, set once by the package-private constructor, and the getters
 * only hand them back.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

/**
 * The state of a label that a {@link FoldingLabelOwnerState} holds for a folded view.
 */
public final class FoldingLabelState {
  /**
   * FoldingEdgeState.remove looks a label state up by identity, not by equal values, so two states
   * with the same text stay distinct.
   */
  private final FoldingLabelOwnerState owner;
  private final String text;
  private final ILabelModelParameter layoutParameter;
  private final ILabelStyle style;
  private final SizeD preferredSize;
  private final Object tag;

  /**
   * Each value is stored as given, with no null checks.
   */
  FoldingLabelState(FoldingLabelOwnerState owner, String text, ILabelModelParameter layoutParameter, ILabelStyle style, SizeD preferredSize, Object tag) {
    this.owner = owner;
    this.text = text;
    this.layoutParameter = layoutParameter;
    this.style = style;
    this.preferredSize = preferredSize;
    this.tag = tag;
  }

  /**
   * Gets the state that owns this label state.
   */
  public FoldingLabelOwnerState getOwner() {
    return owner;
  }

  public String getText() {
    return text;
  }

  public ILabelModelParameter getLayoutParameter() {
    return layoutParameter;
  }

  public ILabelStyle getStyle() {
    return style;
  }

  public SizeD getPreferredSize() {
    return preferredSize;
  }

  public Object getTag() {
    return tag;
  }
}
