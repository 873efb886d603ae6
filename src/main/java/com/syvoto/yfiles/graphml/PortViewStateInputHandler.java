/*
 * Reads the folding view states of ports from GraphML and applies them through a FoldingManager.
 * parseDataCore turns a ViewState element into a map of deserialized ports, each keyed by a
 * DummyNodePortId whose master port is still unset. setValue either fills in the owning port and
 * passes each entry to updateDummyNodeAppearance, or, when no owner is given, stores the whole map
 * in CreationProperties under "PortViewState". updateDummyNodeAppearance copies location parameter
 * and style from the parsed port to the view state port. The precision read in
 * initializeFromKeyDefinition decides whether master port values fill in what the file left unset.
 * AbsoluteLocationModel holds plain coordinates until they are rebased onto the view state's
 * owner.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.util.ILookup;
import com.syvoto.util.StringExtensions;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.DummyNodeId;
import com.syvoto.yfiles.graph.DummyNodePortId;
import com.syvoto.yfiles.graph.FoldingManager;
import com.syvoto.yfiles.graph.IChangeDummyNodeAppearanceCallback;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModel;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.LookupExtensions;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles deserialization of port view states.
 */
class PortViewStateInputHandler extends AbstractInputHandler<IPort, Map<DummyNodePortId, IPort>> {

  /**
   * Compared with SerializationProperties.DEFAULT_PRECISION to decide whether unset values are
   * taken from the master port. It stays null until initializeFromKeyDefinition runs, and
   * BigDecimal.equals(null) is false, so a null here makes master values get copied.
   */
  private BigDecimal remapDefaultPrecision;

  public PortViewStateInputHandler() {
    // Handles IPort-scoped data with BEFORE_OWNER precedence; setValue covers both a present and a
    // null owner.
    super(IPort.class, ParsePrecedence.BEFORE_OWNER);
  }

  @Override
  public void initializeFromKeyDefinition(IParseContext context, Element keyDefinition) throws IOException {
    // Read from the same key definition the base class is initialized from, using
    // EdgeViewStateInputHandler's precision parsing.
    remapDefaultPrecision = EdgeViewStateInputHandler.parsePrecision(keyDefinition);
    super.initializeFromKeyDefinition(context, keyDefinition);
  }

  /**
   * Applies the parsed port src to the view state of mp. mp must carry a master port owned by an
   * INode. src must have a non-null location parameter, because its model is read before any
   * check.
   */
  protected void updateDummyNodeAppearance(FoldingManager manager, DummyNodePortId mp, IPort src) {
    // The callback belongs to the dummy node of the master port's owner, on the same dummy side as
    // mp.
    IChangeDummyNodeAppearanceCallback changeDummyAppearanceCallback = manager.getChangeDummyAppearanceCallback(
        new DummyNodeId((INode) mp.getMasterPort().getOwner(), mp.isAtDummy()));
    IPort tgt = manager.getViewState(mp.clone());
    IPortLocationModelParameter plmp = src.getLocationModelParameter();
    IPortLocationModel plm = plmp.getModel();

    BigDecimal HACK_defaultPrecision = SerializationProperties.DEFAULT_PRECISION;

    // Identity checks against both sentinels: a parameter that is PortViewStateNotSetParameter, or
    // whose model is, means the file set no location.
    if (plmp != PortViewStateNotSetParameter.PARAMETER_INSTANCE && plm != PortViewStateNotSetParameter.MODEL_INSTANCE)
    {
      if (plm == AbsoluteLocationModel.INSTANCE && plmp instanceof AbsoluteLocationModel.AbsoluteLocationParameter) {
        // Absolute locations are converted to a node scaled parameter relative to the owner of the view state port.
        AbsoluteLocationModel.AbsoluteLocationParameter parameter = (AbsoluteLocationModel.AbsoluteLocationParameter) plmp;
        plmp = NodeScaledPortLocationModel.INSTANCE.createAbsoluteParameter((INode)tgt.getOwner(), parameter.location);
        changeDummyAppearanceCallback.setPortLocationModelParameter(tgt, plmp);
      } else {
        changeDummyAppearanceCallback.setPortLocationModelParameter(tgt, plmp);
      }
    } else if (!HACK_defaultPrecision.equals(this.remapDefaultPrecision)) {
      // Without a parameter of its own, the view state takes the master port's parameter
      // unless the key definition uses the default precision.
      changeDummyAppearanceCallback.setPortLocationModelParameter(tgt, mp.getMasterPort().getLocationModelParameter());
    }

    // A null style counts as unset just like the PortViewStateNotSetPortStyle sentinel. The
    // fallback to the master style follows the same precision rule as the location.
    if (src.getStyle() != null && src.getStyle() != PortViewStateNotSetPortStyle.INSTANCE) {
      changeDummyAppearanceCallback.setPortStyle(tgt, src.getStyle());
    } else if (!HACK_defaultPrecision.equals(this.remapDefaultPrecision)) {
      changeDummyAppearanceCallback.setPortStyle(tgt, mp.getMasterPort().getStyle());
    }
  }

  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected Map<DummyNodePortId, IPort> parseDataCore(IParseContext context, Node innerNode) {
    // No inner node, or an element without children, yields null, and setValue then does nothing.
    if (innerNode == null || XmlSupport.childCount(innerNode instanceof Element ? (Element) innerNode : null) == 0) {
      return null;
    }

    // Only the first child is inspected; it must be a ViewState element with at least one child,
    // otherwise the result is null.
    Node viewStateNode = XmlSupport.firstChild(innerNode instanceof Element ? (Element) innerNode : null);
    if (StringExtensions.notEquals(XmlSupport.localName(viewStateNode instanceof Element ? (Element) viewStateNode : null), "ViewState")
      || XmlSupport.childCount(viewStateNode instanceof Element ? (Element) viewStateNode : null) == 0) {
      return null;
    }

    Map<DummyNodePortId, IPort> ports = new HashMap<DummyNodePortId, IPort>();
    // Each child is either a GraphMLReference element, whose first child holds the port, or the
    // port element itself. Both must carry the Key attribute in the markup namespace, and children
    // without it are skipped.
    for (Node viewState : XmlSupport.childNodes(viewStateNode instanceof Element ? (Element) viewStateNode : null)) {
      Node portNode = null;

      String key = null;
      Element viewStateElement = viewState instanceof Element ? (Element) viewState : null;
      Attr keyAttr = viewStateElement != null ? XmlSupport.getAttributeNode(viewStateElement, ReferenceConstants.KEY_ATTRIBUTE_NAME, "http://www.syvoto.com/xml/yfiles-common/markup/2.0") : null;
      if (keyAttr != null) {
        key   = keyAttr.getValue();
        if (StringExtensions.equals(XmlSupport.localName(viewStateElement), "GraphMLReference") && StringExtensions.equals(XmlSupport.namespaceUri(viewStateElement), "http://www.syvoto.com/xml/yfiles-common/2.0")) {
          portNode = XmlSupport.firstChild(viewStateElement);
        } else {
          portNode = viewState;
        }
      }
      if (key != null && portNode != null) {
        // Ports that deserialize to null are dropped from the map.
        IPort port = ParseContextExtensions.deserialize(IPort.class, context, portNode);
        if (port != null) {
          // The master port is left null here and replaced by the owner in setValue; every entry
          // is marked as at the dummy.
          ports.put(new DummyNodePortId(null, true), port);
        }
      }
    }

    return ports;
  }

  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected void setValue(IParseContext context, IPort owner, Map<DummyNodePortId, IPort> createdObject) {
    // Null comes from parseDataCore when no usable view state was present.
    if (createdObject == null) {
      return;
    }

    if (owner != null) {
      for (Map.Entry<DummyNodePortId, IPort> entry : createdObject.entrySet()) {
        DummyNodePortId id = entry.getKey();

        // Entries from parseDataCore have no master port, so the owner takes that role while the
        // dummy side is kept.
        if (id.getMasterPort() == null) {
          id = new DummyNodePortId(owner, id.isAtDummy());
        }

        // The folding manager is fetched from the parse context through NodeViewStateInputHandler
        // for each entry.
        updateDummyNodeAppearance(NodeViewStateInputHandler.getFoldingManager(context), id.clone(), entry.getValue());
      }
    } else {
      // Without an owner, the map is stored on the context's CreationProperties under
      // "PortViewState" instead of being applied.
      LookupExtensions.safeGet(CreationProperties.class, context).setItem("PortViewState", createdObject);
    }
  }

  /**
   * Location model whose parameters hold a fixed point. A parsed absolute location keeps this form
   * until updateDummyNodeAppearance converts it into a node scaled parameter.
   */
  public static final class AbsoluteLocationModel implements IPortLocationModel {

    public static final IPortLocationModel INSTANCE = new AbsoluteLocationModel();

    private AbsoluteLocationModel() {
    }

    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      return null;
    }

    @Override
    public final PointD getLocation(IPort port, IPortLocationModelParameter parameter) {
      // Returns a copy of the stored point; the port is not consulted.
      return ((AbsoluteLocationParameter) parameter).location.clone();
    }

    @Override
    public final IPortLocationModelParameter createParameter(IPortOwner owner, PointD location) {
      // The owner is ignored; only the location is kept.
      return new AbsoluteLocationParameter(location);
    }

    @Override
    public final ILookup getContext(IPort port, IPortLocationModelParameter parameter) {
      return Lookups.EMPTY;
    }

    /**
     * Parameter holding one point; clone returns the same instance, and every owner is supported.
     */
    public static final class AbsoluteLocationParameter implements IPortLocationModelParameter {

      public PointD location = PointD.getOrigin();

      public AbsoluteLocationParameter(PointD loc) {
        location = loc.clone();
      }

      @Override
      public final AbsoluteLocationParameter clone() {
        return this;
      }

      @Override
      public final IPortLocationModel getModel() {
        return INSTANCE;
      }

      @Override
      public final boolean supports(IPortOwner owner) {
        return true;
      }
    }
  }
}
