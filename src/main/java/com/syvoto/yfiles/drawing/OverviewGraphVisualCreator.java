/*
 * Renders a simplified picture of a graph for an overview, drawing every item with a few shared
 * replacement styles instead of the item's own. collectItems combines the graph's edges with the
 * nodes, taken from the hierarchy when there is one. addVisuals then asks the matching style for a
 * visual creator per item. OverviewVisualContainer keeps three lists aligned by index: children,
 * the item each child shows, and the creator that made it. updateVisuals walks the items again in
 * the same order and reuses slots whose item and creator are unchanged. It overwrites the others,
 * trims the leftovers and appends new items.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;
import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.graph.HierarchyExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IHierarchy;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.support.CompositeEnumerable;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.paint.Color;

public class OverviewGraphVisualCreator implements IVisualCreator {
  private final IGraph graph;
  private INodeStyle overviewNodeStyle;
  private IEdgeStyle overviewEdgeStyle;
  private INodeStyle overviewGroupNodeStyle;

  public OverviewGraphVisualCreator(final IGraph graph) {
    if (graph == null) {throw new NullPointerException("graph");}
    this.graph = graph;
    // These overridable factories run inside the constructor, so a subclass override sees its own
    // fields not yet initialized.
    this.overviewNodeStyle = this.createNodeStyle();
    this.overviewGroupNodeStyle = this.createGroupNodeStyle();
    this.overviewEdgeStyle = this.createEdgeStyle();
  }

  protected IEdgeStyle createEdgeStyle() {
    return new PolylineEdgeStyle(Pens.getBlack());
  }

  protected INodeStyle createNodeStyle() {
    return new ShapeNodeStyle(ShapeNodeShape.RECTANGLE, Pens.getBlack(), Color.GRAY);
  }

  protected INodeStyle createGroupNodeStyle() {
    // Group nodes get a 0.2-alpha fill, so the nodes drawn inside them stay visible.
    return new ShapeNodeStyle(ShapeNodeShape.RECTANGLE, Pens.getBlack(), Color.rgb(128, 128, 128, 0.2));
  }

  public final INodeStyle getOverviewNodeStyle() {
    return this.overviewNodeStyle;
  }

  public final void setOverviewNodeStyle(INodeStyle value) {
    this.overviewNodeStyle = value;
  }

  public final INodeStyle getOverviewGroupNodeStyle() {
    return this.overviewGroupNodeStyle;
  }

  public final void setOverviewGroupNodeStyle(INodeStyle value) {
    this.overviewGroupNodeStyle = value;
  }

  public final IEdgeStyle getOverviewEdgeStyle() {
    return this.overviewEdgeStyle;
  }

  public final void setOverviewEdgeStyle(IEdgeStyle value) {
    this.overviewEdgeStyle = value;
  }

  /**
   * With a hierarchy, the nodes come from an Iterable the hierarchy offers through lookup, or
   * otherwise from HierarchyExtensions.elements; they are combined with the graph's edges. With no
   * hierarchy, or when alternativeFlow is set, the graph's own edges and nodes are used.
   */
  private final Iterable<IModelItem> collectItems(IHierarchy<INode> hierarchy) {
    boolean attached = AbstractStyleRenderer.alternativeFlow;

    if (hierarchy != null) {
      Iterable<IModelItem> itemsFromHierarchy = null;

      Enumerable enumerable = Bridge.wrapIterable(hierarchy.lookup(Iterable.class));
      if (enumerable != null) {
        itemsFromHierarchy = (Iterable<IModelItem>) Bridge.castEnumerable(enumerable);

        if (attached) {
          itemsFromHierarchy = (Iterable<IModelItem>) Bridge.castEnumerable(HierarchyExtensions.elements(hierarchy));
        }
      } else {
        itemsFromHierarchy = (Iterable<IModelItem>) Bridge.castEnumerable(HierarchyExtensions.elements(hierarchy));
      }

      final Iterable<IModelItem> fromGraphAndHierarchy = new CompositeEnumerable<>(this.graph.getEdges(), itemsFromHierarchy);
      if (!attached) {
        return fromGraphAndHierarchy;
      }
    }

    final Iterable<IModelItem> fromGraph = new CompositeEnumerable<>(this.graph.getEdges(), this.graph.getNodes());
    return fromGraph;
  }

  /**
   * Per-item hooks; a subclass can vary the style per node or edge, and returning null leaves that
   * item out of the overview.
   */
  protected INodeStyle getOverviewNodeStyle(INode node) {
    return this.overviewNodeStyle;
  }

  protected INodeStyle getOverviewGroupNodeStyle(INode node) {
    return this.overviewGroupNodeStyle;
  }

  protected IEdgeStyle getOverviewEdgeStyle(IEdge edge) {
    return this.overviewEdgeStyle;
  }

  @Override
  public final Node createVisual(IRenderContext context) {
    final OverviewVisualContainer visual = new OverviewVisualContainer();
    this.populateVisual(context, visual);
    return visual;
  }

  private final void populateVisual(final IRenderContext context, final OverviewVisualContainer container) {
    final IHierarchy hierarchy = (IHierarchy<INode>) this.graph.lookup(IHierarchy.class);
    // The hierarchy found on the graph decides, in addVisuals, which nodes count as leaves and
    // which as groups.
    this.addVisuals(hierarchy, Bridge.wrapIterator(CollectionExtensions.getEnumerator((Iterable) Bridge.wrapIterable(this.collectItems(hierarchy)))), context, container);
  }

  /**
   * Consumes the enumerator from its current position, so updateVisuals can hand over a partly
   * used one to append the items that are left. Items whose creator or visual is null are skipped
   * without taking up a slot.
   */
  private final void addVisuals(
      final IHierarchy<INode> hierarchy,
      final Enumerator<IModelItem> enumerator,
      final IRenderContext context,
      final OverviewVisualContainer container) {
    boolean attached = AbstractStyleRenderer.alternativeFlow;

    while (enumerator.moveNext()) {
      IModelItem item = enumerator.current();
      itemHandled: {
        if (item instanceof INode) {
          INode node = (INode) item;

          nodeHandled: {
            // Without a hierarchy every node is drawn as a leaf; with one, only leaves use the
            // plain node style.
            if (hierarchy == null || hierarchy.isLeaf(node)) {
              IVisualCreator creator = this.getNodeVisualCreator(context, node);
              if (creator != null) {
                final Node visual = creator.createVisual(context);
                if (visual != null) {
                  container.getNullableChildren().add(visual);
                  // The child, item and creator are appended together; updateVisuals relies on the
                  // three lists staying the same length and order.
                  container.items.add(node);
                  container.creators.add(creator);
                }
              }
              if (!attached) {break nodeHandled;}
            }

            // Non-leaf nodes of the hierarchy are drawn with the group style.
            IVisualCreator groupNodeCreator = this.getGroupNodeVisualCreator(context, node);
            if (groupNodeCreator != null) {
              final Node visual = groupNodeCreator.createVisual(context);
              if (visual != null) {
                container.getNullableChildren().add(visual);
                container.items.add(node);
                container.creators.add(groupNodeCreator);
              }
            }
          }

          if (!attached) {break itemHandled;}
        }

        if (item instanceof IEdge) {
          // overview edge
          IEdge edge = (IEdge) item;
          IVisualCreator creator = this.getEdgeVisualCreator(context, edge);

          if (creator != null) {
            Node visual = creator.createVisual(context);
            if (visual != null) {
              container.getNullableChildren().add(visual);
              container.items.add(edge);
              container.creators.add(creator);
            }
          }
        }
      }
      if (attached) {break;}
    }
  }

  /**
   * Matches existing slots to the items by position. Example: three slots, and now two items that
   * match the first two slots. The two slots are updated and index becomes 2. The third moveNext
   * returns false, so the third slot is removed. With two slots and four items, index reaches 2
   * and no slot is left. The loop ends with hasRemaining still true, and addVisuals appends items
   * three and four.
   */
  private final void updateVisuals(final IRenderContext context, final OverviewVisualContainer container) {
    boolean attached = AbstractStyleRenderer.alternativeFlow;

    IHierarchy<INode> hierarchy = (IHierarchy<INode>) this.graph.lookup(IHierarchy.class);
    final Enumerable enumerable = Bridge.wrapIterable(this.collectItems(hierarchy));
    int index = 0;
    final Enumerator<IModelItem> enumerator = Bridge.wrapIterator(CollectionExtensions.getEnumerator((Iterable) enumerable));
    boolean hasRemaining = true;
    int count;

    // reuse the existing visuals in order as long as there are some left
    while (true) {
      itemProcessed: {
        // Only items that can still land on an existing slot are handled here; once index reaches
        // the slot count, the rest go to addVisuals.
        if (container.items.size() > index) {
          hasRemaining = enumerator.moveNext();
          count = hasRemaining ? 1 : 0;
          if (attached) {break;}
          if (hasRemaining) {
            final IModelItem item = enumerator.current();
            typeHandled: {
              if (item instanceof INode) {
                INode node = (INode) item;

                nodeHandled: {
                  if (hierarchy == null || hierarchy.isLeaf(node)) {
                    final IVisualCreator justCreator = this.getNodeVisualCreator(context, node);
                    leafHandled: {
                      if (justCreator != null) {
                        // A slot is reused only if it holds the same item object and the same
                        // creator instance; a changed style yields a different creator and forces
                        // a new visual.
                        if (container.items.get(index) == item && container.creators.get(index) == justCreator) {
                          final Node oldVisual = container.getNullableChildren().get(index);
                          final Node nextVisual = justCreator.updateVisual(context, oldVisual);
                          // A null update result replaces the visual with a newly created one at
                          // the same index.
                          if (nextVisual != null) {
                            if (oldVisual != nextVisual) {
                              container.getNullableChildren().set(index, nextVisual);
                            }
                            ++index;
                            if (!attached) {break leafHandled;}
                          }
                        }

                        // Overwrites the slot at index; if createVisual returns null, the slot and
                        // index stay as they are, and the next item overwrites that slot.
                        final Node newVisual = justCreator.createVisual(context);
                        if (newVisual != null) {
                          container.getNullableChildren().set(index, newVisual);
                          container.items.set(index, node);
                          container.creators.set(index, justCreator);
                          ++index;
                        }
                      }
                    }

                    if (!attached) {break nodeHandled;}
                  }

                  final IVisualCreator groupNodeCreator = this.getGroupNodeVisualCreator(context, node);
                  if (groupNodeCreator != null) {
                    if (container.items.get(index) == item && container.creators.get(index) == groupNodeCreator) {
                      final Node oldVisual = container.getNullableChildren().get(index);
                      final Node nextVisual = groupNodeCreator.updateVisual(context, oldVisual);
                      if (nextVisual != null) {
                        if (oldVisual != nextVisual) {
                          container.getNullableChildren().set(index, nextVisual);
                        }
                        ++index;
                        if (!attached) {break nodeHandled;}
                      }
                    }

                    final Node newVisual = groupNodeCreator.createVisual(context);
                    if (newVisual != null) {
                      container.getNullableChildren().set(index, newVisual);
                      container.items.set(index, node);
                      container.creators.set(index, groupNodeCreator);
                      ++index;
                    }
                  }
                }

                if (!attached) {break typeHandled;}
              }

              if (item instanceof IEdge) {
                // overview edge
                IEdge edge = (IEdge) item;
                IVisualCreator creator = this.getEdgeVisualCreator(context, edge);
                if (creator != null) {
                  if (container.items.get(index) == item && container.creators.get(index) == creator) {
                    final Node oldVisual = container.getNullableChildren().get(index);
                    final Node nextVisual = creator.updateVisual(context, oldVisual);
                    if (nextVisual != null) {
                      if (oldVisual != nextVisual) {
                        container.getNullableChildren().set(index, nextVisual);
                      }
                      ++index;
                      if (!attached) {break typeHandled;}
                    }
                  }

                  final Node newVisual = creator.createVisual(context);
                  if (newVisual != null) {
                    container.getNullableChildren().set(index, newVisual);
                    container.items.set(index, edge);
                    container.creators.set(index, creator);
                    ++index;
                  }
                }
              }
            }

            if (!attached) {continue;}
          }
        }
      }
      // The child count sets how many slots exist beyond index and must be removed.
      count = container.getNullableChildren().size();
      break;
    }

    // drop the visuals that are no longer used
    if (count > index) {
      // Children are removed from the end backwards, so the indices still to be removed do not
      // shift.
      int i = container.getNullableChildren().size() - 1;
      while (true) {
        if (i >= index) {
          container.getNullableChildren().remove(i);
          i--;
          if (attached) {break;}
          continue;
        }
        // The item and creator lists are cut at the same index, so they stay aligned with the
        // children.
        container.items.subList(index, container.items.size()).clear();
        break;
      }

      container.creators.subList(index, container.creators.size()).clear();
    }

    // False only after the enumerator ran out while slots remained; otherwise the unvisited items
    // are appended.
    if (hasRemaining) {
      this.addVisuals(hierarchy, enumerator, context, container);
    }
  }

  protected IVisualCreator getNodeVisualCreator(IRenderContext context, INode node) {
    final INodeStyle style = this.getOverviewNodeStyle(node);
    // Uses the overview style's renderer with the real node, so the shape follows the node's
    // current layout.
    return (style != null) ? style.getRenderer().getVisualCreator(node, style) : null;
  }

  protected IVisualCreator getGroupNodeVisualCreator(IRenderContext context, INode node) {
    final INodeStyle style = this.getOverviewGroupNodeStyle(node);
    return (style != null) ? style.getRenderer().getVisualCreator(node, style) : null;
  }

  protected IVisualCreator getEdgeVisualCreator(IRenderContext context, IEdge edge) {
    final IEdgeStyle style = this.getOverviewEdgeStyle(edge);
    return (style != null) ? style.getRenderer().getVisualCreator(edge, style) : null;
  }

  @Override
  public final Node updateVisual(IRenderContext context, Node oldVisual) {
    Object o;
    // Anything other than the container built by createVisual is replaced by a fresh one.
    OverviewVisualContainer container = ((o = oldVisual) instanceof OverviewVisualContainer ? (OverviewVisualContainer) o : null);
    if (container == null) {
      return createVisual(context);
    }
    updateVisuals(context, container);
    return container;
  }

  private static class OverviewVisualContainer extends CanvasContainer {
    /**
     * Parallel to the container's children: entry i is the item and creator behind child i.
     */
    ArrayList<IModelItem> items = new ArrayList<IModelItem>();
    ArrayList<IVisualCreator> creators = new ArrayList<IVisualCreator>();
  }
}
