/*
 * Binds a node and its template style to a visual template: initializeFrom sets canvas and item,
 * then refreshes state and content, while updateFor repeats only the refresh. The content comes
 * from the style's user tag provider and is replaced only when a different object is returned.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.support.Lookups;

/**
 * Template for node visuals that are defined in terms of an {@link ITemplateNodeStyle}.
 */
@Obfuscation(exclude = true, stripAfterObfuscation = false)
public class NodeTemplate extends AbstractGraphItemTemplate<INode> {

  /**
   * The style must be an ITemplateNodeStyle, otherwise the cast throws a ClassCastException.
   */
  public void initializeFromInternal(IRenderContext context, INode node, INodeStyle style) {
    initializeFrom(context, node, (ITemplateNodeStyle) style);
  }

  public void updateForInternal(IRenderContext context, INode node, INodeStyle oldStyle) {
    updateFor(context, node, (ITemplateNodeStyle) oldStyle);
  }

  /**
   * Initializes the template for the given context, node, and style, by updating the state and template
   * based on the node and style.
   */
  protected void initializeFrom(IRenderContext context, INode node, ITemplateNodeStyle style) {
    // A null context leaves the canvas null, which updateContent handles by using an empty lookup.
    setCanvas(context != null ? context.getCanvas() : null);
    setItem(node);
    updateState(context, node, style);
    updateContent(style, node);
  }

  /**
   * Updates the state and the template for the given node and style.
   */
  protected void updateFor(IRenderContext context, INode node, ITemplateNodeStyle oldStyle) {
    // Reuses the canvas and item set by initializeFrom, so that method must have run first.
    updateState(context, node, oldStyle);
    updateContent(oldStyle, node);
  }

  /**
   * Sets the user tag that the style provides for the node as content, if it has changed.
   */
  protected void updateContent(ITemplateNodeStyle style, INode node) {
    // Without a canvas the user tag provider still gets a non-null lookup.
    ILookup context = getCanvas() == null ? Lookups.EMPTY : getCanvas();
    Object newValue = style.getUserTagProvider().getUserTag(node, context);
    // Compares by reference, so an equal but newly created tag object still triggers setContent.
    if (lastContentObject != newValue) {
      this.lastContentObject = newValue;
      setContent(newValue);
    }
  }

}
