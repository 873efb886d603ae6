/*
 * Declares, under one deprecated holder class, a family of single-method factory interfaces that
 * produce edge, node and label styles, input handlers and handles, grouped graphs, folding
 * managers and GraphML I/O handlers. Every interface except TableNodeStyleFactory nests a final
 * Delegate that extends AbstractDelegate and also implements its own interface. A call on a
 * Delegate packs its arguments into a varargs Object[] for the inherited dynamicInvoke and casts
 * the returned Object to the interface's result type. dynamicInvokeImpl receives an implementation
 * plus such an array, casts each slot by position and forwards the call, while the static create
 * methods wrap a plain implementation.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.drawing.DefaultPositionHandler;
import com.syvoto.yfiles.drawing.IArrow;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.graphml.GraphMLIOHandler;
import com.syvoto.yfiles.input.HandlePositions;
import com.syvoto.yfiles.input.HandleType;
import com.syvoto.yfiles.input.IBendCreator;
import com.syvoto.yfiles.input.IHandle;
import com.syvoto.yfiles.input.IPositionHandler;
import com.syvoto.yfiles.input.IReshapeHandler;
import com.syvoto.yfiles.input.ISnapLineSnapResultVisualCreator;
import com.syvoto.yfiles.input.PointHandle;
import com.syvoto.yfiles.input.ReshapeHandleProvider;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.paint.Paint;

/**
 * Acts purely as a namespace: it declares no instance members, so instances carry no state, and
 * because it is marked deprecated, code that refers to it draws the compiler's deprecation
 * warning.
 */
@Internal
@Deprecated
public class Factories
{
  /**
   * Starts false like any static boolean field; being public, static, non-final and not volatile,
   * any class can change it for the whole JVM, and a write on one thread is not guaranteed to
   * become visible to another without outside synchronization.
   */
  public static boolean alternativeFlow;

  /**
   * Never set: loops that check it run to their end.
   */
  public static boolean stopFlag;

  /**
   * Has a single abstract method, so a lambda or method reference can implement it; the nested
   * Delegate does not change that, because a nested class adds no abstract method to the
   * interface.
   */
  public interface PolylineEdgeStyleFactory
  {
    IEdgeStyle createPolylineEdgeStyle();

    /**
     * Lets a PolylineEdgeStyleFactory be handled by AbstractDelegate while still being usable
     * wherever the interface is expected; each nested Delegate in this file has this same layout
     * of two constructors, createHandlerArray, createDelegateImpl, the forwarding method,
     * dynamicInvokeImpl and create.
     */
    @Internal
    final class Delegate extends AbstractDelegate<Delegate, PolylineEdgeStyleFactory> implements PolylineEdgeStyleFactory
    {

      /**
       * Passes owner, methodInfo and the wrapped implementation to the base class unchanged;
       * create calls it with the target as both owner and backwardImpl and a null methodInfo.
       */
      public Delegate(Object owner, Object methodInfo, PolylineEdgeStyleFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      /**
       * Private, so a Delegate can be built from an invocation list only through
       * createDelegateImpl and not by outside code.
       */
      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      /**
       * Creates the typed array the generic base class cannot, since Java forbids new T[n] on an
       * erased type parameter; for a length of 3 it returns an array of three null slots whose
       * component type is PolylineEdgeStyleFactory.
       */
      @Override
      protected PolylineEdgeStyleFactory[] createHandlerArray(int length)
      {
        return new PolylineEdgeStyleFactory[length];
      }

      /**
       * Builds one new Delegate around the given array through the private constructor; the array
       * reference is handed on with no copy made at this level.
       */
      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      /**
       * The call has no arguments, so dynamicInvoke receives an empty varargs array; its result is
       * cast to IEdgeStyle, which lets null through but throws ClassCastException for an object of
       * any other type.
       */
      @Override
      @Internal
      public IEdgeStyle createPolylineEdgeStyle() {
        return (IEdgeStyle)dynamicInvoke();
      }

      /**
       * The array is named output but would hold the call's arguments; since this method takes
       * none, it is ignored and the given implementation is called directly.
       */
      @Override
      protected Object dynamicInvokeImpl(PolylineEdgeStyleFactory implementation, Object[] output) {
        return implementation.createPolylineEdgeStyle();
      }

      @Internal
      public static Delegate create(PolylineEdgeStyleFactory target)
      {
        // Returns the argument itself when it is already a Delegate or is null, so create(null) is
        // null and create(create(f)) returns the same object as create(f); any other
        // implementation is wrapped exactly once.
        return target instanceof PolylineEdgeStyleFactory.Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }

    }
  }

  /**
   * Differs from PolylineEdgeStyleFactory only by the IArrow parameter, so the two are separate
   * functional types and a lambda written for one cannot be assigned to the other.
   */
  public interface PolylineEdgeStyleFactoryT1
  {
    IEdgeStyle createPolylineEdgeStyle(IArrow arrow);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, PolylineEdgeStyleFactoryT1> implements PolylineEdgeStyleFactoryT1
    {

      public Delegate(Object owner, Object methodInfo, PolylineEdgeStyleFactoryT1 backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected PolylineEdgeStyleFactoryT1[] createHandlerArray(int length)
      {
        return new PolylineEdgeStyleFactoryT1[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public IEdgeStyle createPolylineEdgeStyle(IArrow arrow)
      {
        // A single arrow becomes element 0 of a one-element array, the slot dynamicInvokeImpl
        // reads; a null arrow yields an array holding null, not a null array, because the declared
        // type IArrow is not Object[].
        return (IEdgeStyle)dynamicInvoke(arrow);
      }

      @Override
      protected Object dynamicInvokeImpl(PolylineEdgeStyleFactoryT1 implementation, Object[] parameters) {
        // Reads slot 0 back as an IArrow; an empty array would throw
        // ArrayIndexOutOfBoundsException and an element of another type ClassCastException before
        // the implementation runs.
        return implementation.createPolylineEdgeStyle((IArrow) parameters[0]);
      }

      @Internal
      public static Delegate create(PolylineEdgeStyleFactoryT1 target)
      {
        return target instanceof PolylineEdgeStyleFactoryT1.Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }

    }
  }

  /**
   * Same no-argument shape as PolylineEdgeStyleFactory but yields an INodeStyle; its Delegate
   * mirrors the polyline one member for member.
   */
  public interface ShapeNodeStyleFactory
  {
    INodeStyle createShapeNodeStyle();

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, ShapeNodeStyleFactory> implements ShapeNodeStyleFactory
    {

      public Delegate(Object owner, Object methodInfo, ShapeNodeStyleFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected ShapeNodeStyleFactory[] createHandlerArray(int length)
      {
        return new ShapeNodeStyleFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public INodeStyle createShapeNodeStyle() {
        return (INodeStyle)dynamicInvoke();
      }

      @Override
      protected Object dynamicInvokeImpl(ShapeNodeStyleFactory implementation, Object[] output) {
        return implementation.createShapeNodeStyle();
      }

      @Internal
      public static Delegate create(ShapeNodeStyleFactory target)
      {
        // Inside the nested class the bare name Delegate resolves to
        // ShapeNodeStyleFactory.Delegate, so this test matches the qualified form used by the
        // polyline factories.
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface ShapeNodeStyleFactoryT2
  {
    /**
     * When routed through Delegate, the pen travels in slot 0 and the fill in slot 1, so the order
     * here, in dynamicInvoke and in dynamicInvokeImpl must stay in step.
     */
    INodeStyle createShapeNodeStyle(Pen p, Paint fill);
    @Internal
    final class Delegate extends AbstractDelegate<Delegate, ShapeNodeStyleFactoryT2> implements ShapeNodeStyleFactoryT2
    {

      public Delegate(Object owner, Object methodInfo, ShapeNodeStyleFactoryT2 backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected ShapeNodeStyleFactoryT2[] createHandlerArray(int length)
      {
        return new ShapeNodeStyleFactoryT2[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public INodeStyle createShapeNodeStyle(Pen p, Paint fill) {
        // Both values go into a two-element array in declaration order; a null pen or fill stays a
        // null element and is passed on as null.
        return (INodeStyle)dynamicInvoke(p, fill);
      }

      @Override
      protected Object dynamicInvokeImpl(ShapeNodeStyleFactoryT2 implementation, Object[] parameters) {
        // Casts slot 0 to Pen and slot 1 to Paint; swapping the indices here without swapping them
        // in createShapeNodeStyle would hand each argument to the wrong parameter or fail the
        // cast.
        return implementation.createShapeNodeStyle((Pen) parameters[0], (Paint) parameters[1]);
      }

      @Internal
      public static Delegate create(ShapeNodeStyleFactoryT2 target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  /**
   * Returns an ILabelStyle from no arguments, the same shape as DefaultStripeLabelStyleFactory; an
   * instance of one is still not an instance of the other, though a method reference such as
   * f::createSimpleLabelStyle can adapt it.
   */
  public interface SimpleLabelStyleFactory
  {
    ILabelStyle createSimpleLabelStyle();

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, SimpleLabelStyleFactory> implements SimpleLabelStyleFactory
    {

      public Delegate(Object owner, Object methodInfo, SimpleLabelStyleFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected SimpleLabelStyleFactory[] createHandlerArray(int length)
      {
        return new SimpleLabelStyleFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public ILabelStyle createSimpleLabelStyle() {
        // Casts to ILabelStyle, so a null result passes through unchanged.
        return (ILabelStyle)dynamicInvoke();
      }

      @Override
      protected Object dynamicInvokeImpl(SimpleLabelStyleFactory implementation, Object[] output) {
        return implementation.createSimpleLabelStyle();
      }

      @Internal
      public static Delegate create(SimpleLabelStyleFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface DefaultStripeLabelStyleFactory
  {
    /**
     * Another no-argument label style source; its Delegate casts the result to ILabelStyle exactly
     * as SimpleLabelStyleFactory.Delegate does, so the two differ only in the interface they
     * implement.
     */
    ILabelStyle createDefaultStripeLabelStyle();

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, DefaultStripeLabelStyleFactory> implements DefaultStripeLabelStyleFactory
    {

      public Delegate(Object owner, Object methodInfo, DefaultStripeLabelStyleFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected DefaultStripeLabelStyleFactory[] createHandlerArray(int length)
      {
        return new DefaultStripeLabelStyleFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public ILabelStyle createDefaultStripeLabelStyle() {
        return (ILabelStyle)dynamicInvoke();
      }

      @Override
      protected Object dynamicInvokeImpl(DefaultStripeLabelStyleFactory implementation, Object[] output) {
        return implementation.createDefaultStripeLabelStyle();
      }

      @Internal
      public static Delegate create(DefaultStripeLabelStyleFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  /**
   * Produces an INodeStyle with no inputs, like ShapeNodeStyleFactory, yet is a distinct type, so
   * a ShapeNodeStyleFactory cannot stand in for it without an adapter.
   */
  public interface CollapsibleNodeStyleDecoratorFactory
  {
    INodeStyle createCollapsibleNodeStyleDecorator();

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, CollapsibleNodeStyleDecoratorFactory> implements CollapsibleNodeStyleDecoratorFactory
    {

      public Delegate(Object owner, Object methodInfo, CollapsibleNodeStyleDecoratorFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected CollapsibleNodeStyleDecoratorFactory[] createHandlerArray(int length)
      {
        return new CollapsibleNodeStyleDecoratorFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public INodeStyle createCollapsibleNodeStyleDecorator() {
        return (INodeStyle)dynamicInvoke();
      }

      @Override
      protected Object dynamicInvokeImpl(CollapsibleNodeStyleDecoratorFactory implementation, Object[] output) {
        return implementation.createCollapsibleNodeStyleDecorator();
      }

      @Internal
      public static Delegate create(CollapsibleNodeStyleDecoratorFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  /**
   * Unlike every other interface here it nests no Delegate, so it has no create method and is
   * implemented directly, for instance by a lambda taking the ITable.
   */
  public interface TableNodeStyleFactory
  {
    INodeStyle createTableNodeStyle(ITable table);
  }

  public interface TableReshapeHandlerFactory
  {
    /**
     * Receives the handler passed as existing along with the node and the table; through Delegate
     * these occupy slots 0, 1 and 2 in that order.
     */
    IReshapeHandler createTableReshapeHandler(IReshapeHandler existing, INode node, ITable table);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, TableReshapeHandlerFactory> implements TableReshapeHandlerFactory
    {

      public Delegate(Object owner, Object methodInfo, TableReshapeHandlerFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected TableReshapeHandlerFactory[] createHandlerArray(int length)
      {
        return new TableReshapeHandlerFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public IReshapeHandler createTableReshapeHandler(IReshapeHandler existing, INode node, ITable table) {
        // Packs existing, node and table into a three-element array; the returned Object is cast
        // to IReshapeHandler, and a null from the implementation reaches the caller as null.
        return (IReshapeHandler)dynamicInvoke(existing, node, table);
      }

      @Override
      protected Object dynamicInvokeImpl(TableReshapeHandlerFactory implementation, Object[] parameters) {
        // Unpacks slots 0 to 2 in the same order they were packed; calling this with fewer than
        // three elements throws ArrayIndexOutOfBoundsException.
        return implementation.createTableReshapeHandler((IReshapeHandler) parameters[0], (INode) parameters[1], (ITable) parameters[2]);
      }

      @Internal
      public static Delegate create(TableReshapeHandlerFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface SnapLineSnapResultVisualCreatorFactory
  {
    ISnapLineSnapResultVisualCreator createSnapLineSnapResultVisualCreator();

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, SnapLineSnapResultVisualCreatorFactory> implements SnapLineSnapResultVisualCreatorFactory
    {

      public Delegate(Object owner, Object methodInfo, SnapLineSnapResultVisualCreatorFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected SnapLineSnapResultVisualCreatorFactory[] createHandlerArray(int length)
      {
        return new SnapLineSnapResultVisualCreatorFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public ISnapLineSnapResultVisualCreator createSnapLineSnapResultVisualCreator() {
        // The result is cast to ISnapLineSnapResultVisualCreator; with no inputs, the varargs
        // array passed to dynamicInvoke is empty.
        return (ISnapLineSnapResultVisualCreator)dynamicInvoke();
      }

      @Override
      protected Object dynamicInvokeImpl(SnapLineSnapResultVisualCreatorFactory implementation, Object[] output) {
        return implementation.createSnapLineSnapResultVisualCreator();
      }

      @Internal
      public static Delegate create(SnapLineSnapResultVisualCreatorFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface ReparentStripePositionHandlerFactory
  {
    IPositionHandler createReparentStripePositionHandler(IStripe stripe);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, ReparentStripePositionHandlerFactory> implements ReparentStripePositionHandlerFactory
    {

      public Delegate(Object owner, Object methodInfo, ReparentStripePositionHandlerFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected ReparentStripePositionHandlerFactory[] createHandlerArray(int length)
      {
        return new ReparentStripePositionHandlerFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public IPositionHandler createReparentStripePositionHandler(IStripe stripe) {
        // The stripe is the only argument and is carried in slot 0; the cast of the result is to
        // IPositionHandler, an interface type, so any implementing class is accepted.
        return (IPositionHandler)dynamicInvoke(stripe);
      }

      @Override
      protected Object dynamicInvokeImpl(ReparentStripePositionHandlerFactory implementation, Object[] parameters) {
        return implementation.createReparentStripePositionHandler((IStripe)parameters[0]);
      }

      @Internal
      public static Delegate create(ReparentStripePositionHandlerFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface PortRelocationHandleFactory
  {
    /**
     * atSource is a primitive boolean, so routing it through Delegate needs boxing and unboxing of
     * that one argument.
     */
    IHandle createPortRelocationHandle(IGraph graph, IEdge edge, boolean atSource);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, PortRelocationHandleFactory> implements PortRelocationHandleFactory
    {

      public Delegate(Object owner, Object methodInfo, PortRelocationHandleFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected PortRelocationHandleFactory[] createHandlerArray(int length)
      {
        return new PortRelocationHandleFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public IHandle createPortRelocationHandle(IGraph graph, IEdge edge, boolean atSource) {
        // Autoboxing turns atSource into a Boolean in slot 2; for example true becomes
        // Boolean.TRUE alongside the graph in slot 0 and the edge in slot 1.
        return (IHandle)dynamicInvoke(graph, edge, atSource);
      }

      @Override
      protected Object dynamicInvokeImpl(PortRelocationHandleFactory implementation, Object[] output) {
        // The (Boolean) cast is auto-unboxed to boolean for the call, so a null in slot 2 would
        // throw NullPointerException; the parameter named output carries inputs here.
        return implementation.createPortRelocationHandle((IGraph)output[0], (IEdge)output[1], (Boolean) output[2]);
      }

      @Internal
      public static Delegate create(PortRelocationHandleFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface PortLocationModelParameterHandleFactory
  {
    /**
     * One port in, one handle out; its Delegate puts the port in slot 0.
     */
    IHandle createPortLocationModelParameterHandle(IPort port);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, PortLocationModelParameterHandleFactory> implements PortLocationModelParameterHandleFactory
    {

      public Delegate(Object owner, Object methodInfo, PortLocationModelParameterHandleFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected PortLocationModelParameterHandleFactory[] createHandlerArray(int length)
      {
        return new PortLocationModelParameterHandleFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public IHandle createPortLocationModelParameterHandle(IPort port) {
        return (IHandle)dynamicInvoke(port);
      }

      @Override
      protected Object dynamicInvokeImpl(PortLocationModelParameterHandleFactory implementation, Object[] parameters) {
        // Slot 0 is cast back to IPort before the call; a null port survives the cast as null.
        return implementation.createPortLocationModelParameterHandle((IPort) parameters[0]);
      }

      @Internal
      public static Delegate create(PortLocationModelParameterHandleFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface NodeReshapeHandleProviderFactory
  {
    /**
     * Three inputs whose slot order through Delegate is handler 0, handlePositions 1 and node 2.
     */
    ReshapeHandleProvider createNodeReshapeHandleProvider(IReshapeHandler handler, HandlePositions handlePositions, INode node);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, NodeReshapeHandleProviderFactory> implements NodeReshapeHandleProviderFactory
    {

      public Delegate(Object owner, Object methodInfo, NodeReshapeHandleProviderFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected NodeReshapeHandleProviderFactory[] createHandlerArray(int length)
      {
        return new NodeReshapeHandleProviderFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public ReshapeHandleProvider createNodeReshapeHandleProvider(IReshapeHandler handler, HandlePositions handlePositions, INode node) {
        // The result is cast to the concrete class ReshapeHandleProvider rather than an interface,
        // so an implementation must return that class, a subclass or null.
        return (ReshapeHandleProvider)dynamicInvoke(handler, handlePositions, node);
      }

      @Override
      protected Object dynamicInvokeImpl(NodeReshapeHandleProviderFactory implementation, Object[] parameters) {
        return implementation.createNodeReshapeHandleProvider((IReshapeHandler)parameters[0], (HandlePositions) parameters[1], (INode) parameters[2]);
      }

      @Internal
      public static Delegate create(NodeReshapeHandleProviderFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface NodeReshapeHandlerFactory
  {
    IReshapeHandler createNodeReshapeHandler(INode node);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, NodeReshapeHandlerFactory> implements NodeReshapeHandlerFactory
    {

      public Delegate(Object owner, Object methodInfo, NodeReshapeHandlerFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected NodeReshapeHandlerFactory[] createHandlerArray(int length)
      {
        return new NodeReshapeHandlerFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public IReshapeHandler createNodeReshapeHandler(INode node) {
        return (IReshapeHandler)dynamicInvoke(node);
      }

      @Override
      protected Object dynamicInvokeImpl(NodeReshapeHandlerFactory implementation, Object[] parameters) {
        // Slot 0 is cast to INode; null passes the cast and reaches the implementation unchanged.
        return implementation.createNodeReshapeHandler((INode) parameters[0]);
      }

      @Internal
      public static Delegate create(NodeReshapeHandlerFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface NodePositionHandlerFactory
  {
    /**
     * Returns the concrete DefaultPositionHandler; through Delegate the rectangle, reshapeable and
     * node occupy slots 0, 1 and 2.
     */
    DefaultPositionHandler createNodePositionHandler(IRectangle rectangle, IReshapeable reshapeable, INode node);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, NodePositionHandlerFactory> implements NodePositionHandlerFactory
    {

      public Delegate(Object owner, Object methodInfo, NodePositionHandlerFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected NodePositionHandlerFactory[] createHandlerArray(int length)
      {
        return new NodePositionHandlerFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public DefaultPositionHandler createNodePositionHandler(IRectangle rectangle, IReshapeable reshapeable, INode node) {
        // The three inputs go into the array in declaration order, matching the indices read in
        // dynamicInvokeImpl.
        return (DefaultPositionHandler)dynamicInvoke(rectangle, reshapeable, node);
      }

      @Override
      protected Object dynamicInvokeImpl(NodePositionHandlerFactory implementation, Object[] output) {
        // Casting slot 0 to IRectangle and slot 1 to IReshapeable keeps the two apart even if one
        // object implements both interfaces; only the position decides which parameter it fills.
        return implementation.createNodePositionHandler((IRectangle) output[0], (IReshapeable) output[1], (INode) output[2]);
      }

      @Internal
      public static Delegate create(NodePositionHandlerFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface GroupedGraphFactoryT2
  {
    /**
     * The hierarchy is typed IHierarchy<INode>; the generic argument is lost at run time, which
     * matters when it is read back from the array.
     */
    IGroupedGraph createGroupedGraph(IGraph graph, IHierarchy<INode> hierarchy);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, GroupedGraphFactoryT2> implements GroupedGraphFactoryT2
    {

      public Delegate(Object owner, Object methodInfo, GroupedGraphFactoryT2 backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected GroupedGraphFactoryT2[] createHandlerArray(int length)
      {
        return new GroupedGraphFactoryT2[length];
      }

      /**
       * GroupedGraphFactoryT2.Delegate[] names the same type as Delegate[] in the other factories;
       * the qualification changes nothing.
       */
      @Override
      protected Delegate createDelegateImpl(GroupedGraphFactoryT2.Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public IGroupedGraph createGroupedGraph(IGraph graph, IHierarchy<INode> hierarchy) {
        return (IGroupedGraph)dynamicInvoke(graph, hierarchy);
      }

      /**
       * The cast to IHierarchy<INode> can only check IHierarchy at run time, hence the suppressed
       * warning; a hierarchy of another element type would pass this cast and fail later where an
       * element is used as INode.
       */
      @SuppressWarnings("unchecked")
      @Override
      protected Object dynamicInvokeImpl(GroupedGraphFactoryT2 implementation, Object[] output) {
        return implementation.createGroupedGraph((IGraph) output[0], (IHierarchy<INode>) output[1]);
      }

      @Internal
      public static Delegate create(GroupedGraphFactoryT2 target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface GroupedGraphFactory
  {
    IGroupedGraph createGroupedGraph(IGraph graph);

    /**
     * The first type argument, GroupedGraphFactory.Delegate, is this class itself, as with the
     * unqualified Delegate in the other factories.
     */
    @Internal
    final class Delegate extends AbstractDelegate<GroupedGraphFactory.Delegate, GroupedGraphFactory> implements GroupedGraphFactory
    {

      public Delegate(Object owner, Object methodInfo, GroupedGraphFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected GroupedGraphFactory[] createHandlerArray(int length)
      {
        return new GroupedGraphFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public IGroupedGraph createGroupedGraph(IGraph graph) {
        // The graph is packed into slot 0 and the Object result cast to IGroupedGraph.
        return (IGroupedGraph)dynamicInvoke(graph);
      }

      @Override
      protected Object dynamicInvokeImpl(GroupedGraphFactory implementation, Object[] output) {
        return implementation.createGroupedGraph((IGraph) output[0]);
      }

      @Internal
      public static Delegate create(GroupedGraphFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface GraphMLIOHandlerFactory
  {
    /**
     * Also takes no arguments; the result type is the concrete GraphMLIOHandler class.
     */
    GraphMLIOHandler createGraphMLIOHandler();

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, GraphMLIOHandlerFactory> implements GraphMLIOHandlerFactory
    {

      public Delegate(Object owner, Object methodInfo, GraphMLIOHandlerFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected GraphMLIOHandlerFactory[] createHandlerArray(int length)
      {
        return new GraphMLIOHandlerFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public GraphMLIOHandler createGraphMLIOHandler() {
        // The cast targets the class GraphMLIOHandler, so only that class, a subclass or null gets
        // past it.
        return (GraphMLIOHandler)dynamicInvoke();
      }

      @Override
      protected Object dynamicInvokeImpl(GraphMLIOHandlerFactory implementation, Object[] output) {
        return implementation.createGraphMLIOHandler();
      }

      @Internal
      public static Delegate create(GraphMLIOHandlerFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface FoldingManagerFactory
  {
    /**
     * The single graph argument is named master and travels in slot 0 through Delegate.
     */
    FoldingManager createFoldingManager(IGraph master);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, FoldingManagerFactory> implements FoldingManagerFactory
    {

      public Delegate(Object owner, Object methodInfo, FoldingManagerFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected FoldingManagerFactory[] createHandlerArray(int length)
      {
        return new FoldingManagerFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public FoldingManager createFoldingManager(IGraph master) {
        return (FoldingManager)dynamicInvoke(master);
      }

      @Override
      protected Object dynamicInvokeImpl(FoldingManagerFactory implementation, Object[] output) {
        return implementation.createFoldingManager((IGraph) output[0]);
      }

      @Internal
      public static Delegate create(FoldingManagerFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface DefaultBendCreatorFactory
  {
    IBendCreator createDefaultBendCreator(IEdge edge);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, DefaultBendCreatorFactory> implements DefaultBendCreatorFactory
    {

      public Delegate(Object owner, Object methodInfo, DefaultBendCreatorFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected DefaultBendCreatorFactory[] createHandlerArray(int length)
      {
        return new DefaultBendCreatorFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public IBendCreator createDefaultBendCreator(IEdge edge) {
        // The edge becomes slot 0 of the array and the result is cast to IBendCreator, which
        // admits null.
        return (IBendCreator)dynamicInvoke(edge);
      }

      @Override
      protected Object dynamicInvokeImpl(DefaultBendCreatorFactory implementation, Object[] args) {
        // Here the array is named args; like output and parameters in the other factories it
        // carries the inputs of the call, with the edge in slot 0.
        return implementation.createDefaultBendCreator((IEdge)args[0]);
      }

      @Internal
      public static Delegate create(DefaultBendCreatorFactory target)
      {
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }

  public interface BendHandleFactory
  {
    /**
     * Four inputs; through Delegate the slots are bendLocation 0, cursor 1, handleType 2 and bend
     * 3.
     */
    PointHandle createBendHandle(IMutablePoint bendLocation, ICanvasCursor cursor, HandleType handleType,
                                 IBend bend
    );

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, BendHandleFactory> implements BendHandleFactory
    {
      public Delegate(Object owner, Object methodInfo, BendHandleFactory backwardImpl)
      {
        super(owner, methodInfo, backwardImpl);
      }

      private Delegate(Delegate[] invocationList)
      {
        super(invocationList);
      }

      @Override
      protected BendHandleFactory[] createHandlerArray(int length)
      {
        return new BendHandleFactory[length];
      }

      @Override
      protected Delegate createDelegateImpl(Delegate[] invocationList)
      {
        return new Delegate(invocationList);
      }

      @Override
      @Internal
      public PointHandle createBendHandle(IMutablePoint bendLocation, ICanvasCursor cursor, HandleType handleType, IBend bend) {
        // Packs all four arguments in declaration order and casts the result to the concrete
        // PointHandle class.
        return (PointHandle)dynamicInvoke(bendLocation, cursor, handleType, bend);
      }

      @Override
      protected Object dynamicInvokeImpl(BendHandleFactory implementation, Object[] args) {
        // Each slot is cast to the type at its position; with HandleType in slot 2, a reordering
        // of the call in createBendHandle would fail one of these casts or pass values to the
        // wrong parameters.
        return implementation.createBendHandle((IMutablePoint)args[0], (ICanvasCursor)args[1], (HandleType)args[2], (IBend)args[3]);
      }

      @Internal
      public static Delegate create(BendHandleFactory target)
      {
        // As with every create method here, a Delegate or null comes back unchanged and anything
        // else gets a new wrapper with itself as owner and backwardImpl.
        return target instanceof Delegate || target == null ? (Delegate)target : new Delegate(target, null, target);
      }
    }
  }
}
