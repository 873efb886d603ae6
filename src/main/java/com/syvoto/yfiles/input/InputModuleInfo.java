/*
 * Registers with a Dependencies object the factories and shared instances for this package's
 * editing helpers: bend creators, node position and reshape handlers, reshape handles, port
 * relocation handles, the snap-line visual and the snapping and orthogonal-edge helpers. Every
 * factory builds a new object on each call and passes its arguments straight to the constructor.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.drawing.DefaultPositionHandler;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.graph.Dependencies;
import com.syvoto.yfiles.graph.Factories;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.NodeReshapeHandler;
import com.syvoto.yfiles.graph.NodeReshapeHandles;

/**
 * Registers the editing helpers of this package with the {@link Dependencies}: bend creators,
 * position and reshape handlers, port relocation handles, the snap line visualization and the
 * shared snapping and orthogonal editing helpers.
 */
@Deprecated
@Internal
public final class InputModuleInfo
{
  private InputModuleInfo() {
  }

  @Deprecated
  @Internal
  public static final void init(Dependencies dependencies) {
    // Registering twice replaces nothing on its own; what a second call does depends on the
    // setters of Dependencies.
    dependencies.setDefaultBendCreatorFactory(new Factories.DefaultBendCreatorFactory() {
      @Override
      public IBendCreator createDefaultBendCreator(IEdge edge) {
        return new DefaultBendCreator(edge);
      }
    });
    dependencies.setNodePositionHandlerFactory(new Factories.NodePositionHandlerFactory() {
      @Override
      public DefaultPositionHandler createNodePositionHandler(IRectangle rectangle, IReshapeable reshapeable, INode node) {
        return new NodePositionHandler(rectangle, reshapeable, node);
      }
    });
    dependencies.setNodeReshapeHandlerFactory(new Factories.NodeReshapeHandlerFactory() {
      @Override
      public IReshapeHandler createNodeReshapeHandler(INode node) {
        return new NodeReshapeHandler(node);
      }
    });
    dependencies.setNodeReshapeHandlesFactory(new Factories.NodeReshapeHandleProviderFactory() {
      @Override
      public ReshapeHandleProvider createNodeReshapeHandleProvider(IReshapeHandler handler, HandlePositions handlePositions, INode node) {
        return new NodeReshapeHandles(handler, handlePositions, node);
      }
    });
    dependencies.setPortRelocationHandleFactory(new Factories.PortRelocationHandleFactory() {
      @Override
      public IHandle createPortRelocationHandle(IGraph graph, IEdge edge, boolean atSource) {
        return new PortRelocationHandle(graph, edge, atSource);
      }
    });
    dependencies.setSnapLineSnapResultVisualCreatorFactory(new Factories.SnapLineSnapResultVisualCreatorFactory() {
      @Override
      public ISnapLineSnapResultVisualCreator createSnapLineSnapResultVisualCreator() {
        return new SnapLineVisualCreator();
      }
    });
    // These five are single objects shared by every caller. Three are the classes' INSTANCE
    // fields; the edge snap-line provider and the orthogonal edge helper are created once per call
    // of init.
    dependencies.setNodeSnapResultProviderInstance(NodeSnapResultProvider.INSTANCE);
    dependencies.setPortSnapResultProviderInstance(PortSnapResultProvider.INSTANCE);
    dependencies.setPortSnapLineProviderInstance(PortSnapLineProvider.INSTANCE);
    dependencies.setEdgeSnapLineProviderInstance(new EdgeSnapLineProvider());
    dependencies.setOrthogonalEdgeHelperInstance(new OrthogonalEdgeHelper());
  }
}
