/*
 * Builds a simplified visual of a whole graph for an overview: each edge and node gets a visual
 * from the renderer of a shared node, group-node or edge style, and the visuals are kept in an
 * ItemVisualGroup. createVisual walks the collected items, edges first and then nodes, and appends
 * one visual per item. updateVisual walks the same sequence again: it updates a visual in place
 * where the item and creator at that index are unchanged, replaces it otherwise, trims leftover
 * slots and appends new items. Subclasses can pick styles or creators per item through the
 * protected getters, and a null style or creator leaves that item out.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.PolylineEdgeStyle;
import com.syvoto.yfiles.graph.styles.ShapeNodeStyle;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.paint.Color;

/**
 *  Default implementation of an overview graph visual creator.
 * <p>
 * This implementation will show all nodes as basic shapes, groups as transparent shapes, and edges as simple polylines.
 * </p>
 * 
 */
public class OverviewGraphVisualCreator implements IVisualCreator {
  /**
   * Fixed for the lifetime of the instance; its items are collected anew on every create and
   * update call.
   */
  private final IGraph graph;
  /**
   * May be set to null, in which case getNodeVisualCreator returns null and ordinary nodes are
   * left out of the overview; the other two styles behave the same way.
   */
  private INodeStyle nodeStyle;
  private INodeStyle groupNodeStyle;
  private IEdgeStyle edgeStyle;

  /**
   *  Creates a new instance for the given graph.
   * 
   * @param graph the graph to render in the overview.
   */
  public OverviewGraphVisualCreator(IGraph graph) {
    super();
    // Rejecting null here lets every later collectItems call use the graph without checks.
    if (graph == null) {
      throw ExceptionHelper.createArgumentNullException("graph");
    }
    this.graph = graph;
    ShapeNodeStyle style = new ShapeNodeStyle();
    style.setPaint(Color.GRAY);
    this.setNodeStyle(style);
    ShapeNodeStyle groupRenderer = new ShapeNodeStyle();
    // Same gray as ordinary nodes but at 0.2 opacity, so group nodes appear translucent.
    groupRenderer.setPaint(Color.rgb(128, 128, 128, 0.2));
    this.setGroupNodeStyle(groupRenderer);
    this.setEdgeStyle(new PolylineEdgeStyle());
  }

  public final INodeStyle getNodeStyle() {
    return nodeStyle;
  }
  public final void setNodeStyle(INodeStyle nodeStyle) {
    this.nodeStyle = nodeStyle;
  }

  public final INodeStyle getGroupNodeStyle() {
    return groupNodeStyle;
  }
  public final void setGroupNodeStyle(INodeStyle groupNodeStyle) {
    this.groupNodeStyle = groupNodeStyle;
  }

  public final IEdgeStyle getEdgeStyle() {
    return edgeStyle;
  }
  public final void setEdgeStyle(IEdgeStyle edgeStyle) {
    this.edgeStyle = edgeStyle;
  }

  /**
   * Edges always come before nodes, so edge visuals precede node visuals in the group's child
   * list. When grouping support reports group nodes, the nodes come from its descendants query
   * with a null parent rather than graph.getNodes(), so their order follows that query.
   */
  private Iterable<IModelItem> collectItems(IGraph graph) {
    Iterable<IModelItem> result;
    if (GroupedGraphExtensions.getGroupingSupport(graph).hasGroupNodes()) {
      Iterable desc = Bridge.castEnumerable(GroupedGraphExtensions.getGroupingSupport(graph).getDescendants(null));
      result = IEnumerable.concat(graph.getEdges(), desc);
    } else {
      result = IEnumerable.concat(graph.getEdges(), graph.getNodes());
    }
    return result;
  }

  /**
   * Per-node hook; the default ignores the node and returns the shared style, so an override that
   * returns null omits that node.
   */
  protected INodeStyle getNodeStyle(INode node) {
    return getNodeStyle();
  }

  protected INodeStyle getGroupNodeStyle(INode node) {
    return getGroupNodeStyle();
  }

  protected IEdgeStyle getEdgeStyle(IEdge edge) {
    return getEdgeStyle();
  }

  /**
   *  Creates the visual representation for the overview.
   * <p>
   * This implementation will visualize all nodes and edges using the configured node, group node and edge styles.
   * </p>
   * <p>
   * Subclasses may override the style and visual creator getters in order to customize the rendering of the overview.
   * </p>
   * 
   * @see VisualGroup
   * @return the root element of the visual tree representing the scaled down graph
   */
  @Override
  public final Node createVisual(IRenderContext context) {
    OverviewGraphVisualCreator.ItemVisualGroup visualGroup = new OverviewGraphVisualCreator.ItemVisualGroup();
    this.createVisuals(context, visualGroup);
    return visualGroup;
  }

  private void createVisuals(IRenderContext context, OverviewGraphVisualCreator.ItemVisualGroup root) {
    IEnumerator<IModelItem> enumerator = CollectionExtensions.getEnumerator(collectItems(graph));
    createVisualsFrom(graph, enumerator, context, root);
  }

  /**
   * Consumes the rest of the enumerator and, for each item, appends its visual, the item and its
   * creator together, keeping the three parallel lists index-aligned as updateVisuals requires.
   * Items without a creator, or whose creator yields a null visual, add nothing. updateVisuals
   * also calls this to append new items, continuing from the enumerator's current position.
   */
  private void createVisualsFrom(IGraph graph, IEnumerator<IModelItem> enumerator, IRenderContext context, OverviewGraphVisualCreator.ItemVisualGroup root) {
    while (enumerator.moveNext()) {
      IModelItem currentItem = enumerator.current();
      if (currentItem instanceof INode) {
        INode node = (INode)currentItem;
        // Group nodes use the group style and its creator; all other nodes use the plain node
        // style.
        if (!graph.isGroupNode(node)) {
          IVisualCreator nodeVC = getNodeVisualCreator(context, node);
          if (nodeVC != null) {
            Node nodeVisual = nodeVC.createVisual(context);
            if (nodeVisual != null) {
              root.getNullableChildren().add(nodeVisual);
              root.items.add(node);
              root.itemVisualCreators.add(nodeVC);
            }
          }
        } else {
          IVisualCreator nodeVC = getGroupNodeVisualCreator(context, node);
          if (nodeVC != null) {
            Node nodeVisual = nodeVC.createVisual(context);
            if (nodeVisual != null) {
              root.getNullableChildren().add(nodeVisual);
              root.items.add(node);
              root.itemVisualCreators.add(nodeVC);
            }
          }
        }
      }

      if (currentItem instanceof IEdge) {
        IEdge edge = (IEdge)currentItem;
        IVisualCreator visualCreator = getEdgeVisualCreator(context, edge);
        if (visualCreator != null) {
          Node edgeVisual = visualCreator.createVisual(context);
          if (edgeVisual != null) {
            root.getNullableChildren().add(edgeVisual);
            root.items.add(edge);
            root.itemVisualCreators.add(visualCreator);
          }
        }
      }

    }
  }

  /**
   * Default implementation of a VisualGroup that can store its items in order to be
   * updated later.
   */
  private static class ItemVisualGroup extends VisualGroup {
    /**
     * Together with the group's children these form three parallel lists: entry i of each
     * describes the same rendered item.
     */
    ArrayList<IModelItem> items = new ArrayList<>();
    ArrayList<IVisualCreator> itemVisualCreators = new ArrayList<>();

  }

  /**
   * Matches old slots to current items by position, with index counting the slots handled.
   * Example: old slots [e1, n1, n2] and current items [e1, n1] update slots 0 and 1, then the
   * third moveNext fails, neededRecreation becomes false and slot 2 is trimmed. With current items
   * [e1, n1, n2, n3], the loop stops at index 3 because no old slot is left, and n3 is appended
   * afterwards.
   */
  private void updateVisuals(IRenderContext context, OverviewGraphVisualCreator.ItemVisualGroup group) {
    Iterable<IModelItem> enumerable = collectItems(graph);
    int index = 0;
    IEnumerator<IModelItem> ienum = CollectionExtensions.getEnumerator(enumerable);
    // Starts true so that an empty old group, whose size 0 already equals index 0, falls through
    // to creating every item from the start of the sequence.
    boolean neededRecreation = true;
    do {
      // The size check short-circuits first, so when old slots run out no item is taken from the
      // enumerator and the append step starts with that very item; moveNext returning false
      // records that the graph has no more items.
      if (group.items.size() <= index || (neededRecreation = ienum.moveNext()) == false) {
        break;
      }
      IModelItem item = ienum.current();
      if (item instanceof INode) {
        INode node = (INode)item;
        if (!graph.isGroupNode(node)) {
          IVisualCreator  nodeVC = this.getNodeVisualCreator(context, node);
          if (nodeVC != null) {
            // update or re-create visual
            if (group.items.get(index) == item && group.itemVisualCreators.get(index) == nodeVC) {
              Node currentVisual = group.getNullableChildren().get(index);
              Node nextVisual = nodeVC.updateVisual(context, currentVisual);
              // A null update ends the matching, and the slots from index onward are then trimmed
              // before the rest of the sequence is appended.
              if (nextVisual == null) {
                break;
              }
              if (currentVisual != nextVisual) {
                group.getNullableChildren().set(index, nextVisual);
              }
              index++;
            } else {
              Node newVisual = nodeVC.createVisual(context);
              // If creation yields null, index stays the same and the old slot is later
              // overwritten by another item or trimmed at the end.
              if (newVisual != null) {
                group.getNullableChildren().set(index, newVisual);
                group.items.set(index, node);
                group.itemVisualCreators.set(index, nodeVC);
                index++;
              }
            }
          }
        } else {
          IVisualCreator groupNodeVisualCreator = getGroupNodeVisualCreator(context, node);
          if (groupNodeVisualCreator != null) {
            // update or re-create visual
            if (group.items.get(index) == item && group.itemVisualCreators.get(index) == groupNodeVisualCreator) {
              Node currentVisual = group.getNullableChildren().get(index);
              Node nextVisual = groupNodeVisualCreator.updateVisual(context, currentVisual);
              if (nextVisual == null) {
                break;
              }
              if (currentVisual != nextVisual) {
                group.getNullableChildren().set(index, nextVisual);
              }
              index++;
            } else {
              Node newVisual = groupNodeVisualCreator.createVisual(context);
              if (newVisual != null) {
                group.getNullableChildren().set(index, newVisual);
                group.items.set(index, node);
                group.itemVisualCreators.set(index, groupNodeVisualCreator);
                index++;
              }
            }
          }
        }
      }
      if (item instanceof IEdge) {
        IEdge edge = (IEdge)item;
        IVisualCreator parc = getEdgeVisualCreator(context, edge);
        if (parc != null) {
          // update or re-create visual
          if (group.items.get(index) == item && group.itemVisualCreators.get(index) == parc) {
            Node currentVisual = group.getNullableChildren().get(index);
            Node nextVisual = parc.updateVisual(context, currentVisual);
            if (nextVisual == null) {
              break;
            }
            if (currentVisual != nextVisual) {
              group.getNullableChildren().set(index, nextVisual);
            }
            index++;
          } else {
            Node newVisual = parc.createVisual(context);
            if (newVisual != null) {
              group.getNullableChildren().set(index, newVisual);
              group.items.set(index, edge);
              group.itemVisualCreators.set(index, parc);
              index++;
            }
          }
        }
      }
    } while (true);

    // Slots from index onward match no item; removing children from the end keeps lower indexes
    // stable, and both bookkeeping lists are cut at the same index so they stay aligned with the
    // children.
    if (group.getNullableChildren().size() > index) {
      // remove remaining items since there are no more items to visualize from the last index up
      for (int i = group.getNullableChildren().size() - 1; i >= index; --i) {
        group.getNullableChildren().remove(i);
      }
      group.items.subList(index, group.items.size()).clear();
      group.itemVisualCreators.subList(index, group.itemVisualCreators.size()).clear();
    }

    // True unless the loop stopped because the enumerator ran out, so the items not yet visited
    // are created and appended.
    if (neededRecreation) {
      createVisualsFrom(graph, ienum, context, group);
    }
  }

  /**
   * Resolves the style through the overridable getNodeStyle and asks its renderer for a creator
   * bound to this node.
   */
  protected IVisualCreator getNodeVisualCreator(IRenderContext context, INode node) {
    INodeStyle style = getNodeStyle(node);
    if (style != null){
      return style.getRenderer().getVisualCreator(node, style);
    }
    return null;
  }

  protected IVisualCreator getGroupNodeVisualCreator(IRenderContext context, INode groupNode) {
    INodeStyle style = getGroupNodeStyle(groupNode);
    if (style != null) {
      return style.getRenderer().getVisualCreator(groupNode, style);
    }
    return null;
  }

  protected IVisualCreator getEdgeVisualCreator(IRenderContext context, IEdge edge) {
    IEdgeStyle style = getEdgeStyle(edge);
    if (style != null){
      return style.getRenderer().getVisualCreator(edge, style);
    }
    return null;
  }

  /**
   *  Updates the visual representation for the overview.
   * 
   * @param group a visual most likely created by a call to {@link OverviewGraphVisualCreator#createVisual(IRenderContext)} .
   * @see OverviewGraphVisualCreator#createVisual(IRenderContext)
   * @see VisualGroup
   * @return the root element of the visual tree representing the scaled down graph
   */
  @Override
  public final Node updateVisual(IRenderContext context, Node group) {
    // A null group, or any node not built by this class, has no bookkeeping to match against, so a
    // fresh visual is created instead.
    OverviewGraphVisualCreator.ItemVisualGroup visualGroup = group instanceof OverviewGraphVisualCreator.ItemVisualGroup ? (OverviewGraphVisualCreator.ItemVisualGroup)group : null;
    if (visualGroup == null) {
      return createVisual(context);
    } else {
      updateVisuals(context, visualGroup);
      return visualGroup;
    }
  }
}
