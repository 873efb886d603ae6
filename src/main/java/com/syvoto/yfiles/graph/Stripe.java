/*
 * Holds the state every table stripe shares (style, labels, insets, size, minimum size, tag) and
 * draws a stripe by presenting it as a node to its node style. A ModificationCounter, exposed
 * through lookup, goes up when the style changes or when labels are added, removed or restyled.
 * The visual creator stores that count with each visual, so updateVisual reuses the old visual
 * while the count is unchanged and rebuilds it otherwise. getLayout calls the subclass's
 * updateLayout only when the table's TableStamp or ModificationCounter differs from the values it
 * last saw, and on every call when there is no table or either lookup is missing.
 * StripeLabelSupport is the one path that edits the label list, and clone rebuilds style, tag and
 * labels through an ItemCopier.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.ICloneable;
import com.syvoto.util.IListEnumerable;
import com.syvoto.util.ListEnumerable;
import com.syvoto.util.StringExtensions;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.drawing.Pens;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.Rectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.support.EmptyListEnumerable;
import com.syvoto.yfiles.support.ITagOwner;
import com.syvoto.yfiles.system.LookupExtensions;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.paint.Color;

/**
 * Base class for {@link com.syvoto.yfiles.graph.IStripe}s.
 * @see com.syvoto.yfiles.graph.StripeExtensions
 */
abstract class Stripe implements IStripe, ICloneable, Cloneable
{

  /**
   * Builds a CanvasContainer whose child 0 is the stripe style's visual and whose later children
   * are label visuals, one per label, in label order. It keeps the wrapper from the last
   * createVisual so that updateVisual can give the style renderer the same node object again.
   */
  private static class StripeVisualCreator implements IVisualCreator
  {
    private final Stripe stripe;
    /**
     * Replaced on each createVisual and read by updateVisual, so updateVisual relies on
     * createVisual having run on this instance first.
     */
    private StripeNodeWrapper nodeWrapper;

    public StripeVisualCreator(Stripe stripe)
    {
      this.stripe = stripe;
    }

    @Override
    public final Node createVisual(IRenderContext context)
    {
      // A fresh wrapper on each call lets the node style render the stripe as if it were a graph
      // node with the stripe's layout, style and labels.
      nodeWrapper = new StripeNodeWrapper(stripe);
      CanvasContainer result = new CanvasContainer();
      result.add(nodeWrapper.getStyle().getRenderer().getVisualCreator(nodeWrapper,
          nodeWrapper.getStyle()).createVisual(context));
      // The result is null when the stripe's lookup yields no ModificationCounter; label visuals
      // then go into a throwaway list and nothing is kept on the container for later updates.
      StripeVisualData visualData = createVisualData(stripe);
      result.setUserData(visualData);

      ArrayList<LabelVisual> labelVisuals = visualData != null ? visualData
          .getLabelVisuals() : new ArrayList<>();
      addLabelVisuals(stripe, context, result, labelVisuals);
      return result;
    }

    private static final StripeVisualData createVisualData(Stripe stripe)
    {
      // Captures the current count and the stripe; equals compares exactly these two, so any
      // counted change made between two snapshots makes them unequal.
      StripeVisualData visualData = null;
      ModificationCounter modificationCounter = stripe.lookup(
          ModificationCounter.class);
      if (modificationCounter != null)
      {
        visualData = new StripeVisualData();
        visualData.setStamp(modificationCounter.getModificationCount());
        visualData.setStripe(stripe);
      }
      return visualData;
    }

    @Override
    public final Node updateVisual(IRenderContext context, Node oldNode)
    {
      ModificationCounter modificationCounter = stripe.lookup(
          ModificationCounter.class);
      // Without a counter there is no way to detect change, so the whole visual is rebuilt on
      // every update.
      if (modificationCounter == null)
      {
        return createVisual(context);
      }
      else
      {
        Object oldVisualData = oldNode.getUserData();
        StripeVisualData newVisualData = createVisualData(stripe);
        // A missing record, a different stamp or a different stripe means something counted
        // changed since the old visual was made, so the visual is rebuilt from scratch, labels
        // included.
        if (oldVisualData == null || newVisualData == null || !oldVisualData
            .equals(newVisualData) || !(oldVisualData instanceof
            StripeVisualData))
        {
          return createVisual(context);
        }
        // The child positions used below only hold for the container that createVisual built.
        CanvasContainer cc = oldNode instanceof CanvasContainer ? (
            CanvasContainer) oldNode : null;
        if (cc == null)
        {
          return createVisual(context);
        }

        // Child 0 is the node style visual, because createVisual adds it before any label.
        Node nodeVisual = cc.getNullableChildren().get(0);
        Node newNodeVisual = nodeWrapper.getStyle().getRenderer().getVisualCreator(nodeWrapper,
            nodeWrapper.getStyle()).updateVisual(context, nodeVisual);
        // Only a replaced visual has to be written back; an updated-in-place visual is already in
        // the container.
        if (newNodeVisual != nodeVisual)
        {
          cc.getNullableChildren().set(0, newNodeVisual);
        }
        // The label list is not read again here: adding or removing a label bumps the count and
        // takes the rebuild path above, so the stored entries still match the container.
        updateLabelVisuals(context, cc, ((StripeVisualData) oldVisualData)
            .getLabelVisuals());
        return cc;
      }
    }

    private final void addLabelVisuals(Stripe stripe, IRenderContext context,
                                       CanvasContainer result, ArrayList<LabelVisual> labelVisuals)
    {
      for (ILabel label : stripe.getLabels())
      {
        addLabelVisual(label, context, result, labelVisuals);
      }
    }

    private final void addLabelVisual(ILabel label, IRenderContext context, CanvasContainer result, ArrayList<LabelVisual> labelVisuals)
    {
      // If the label's parameter does not accept the label with its real owner, the label is
      // wrapped with the stripe wrapper as owner, so the label model gets a node to compute
      // geometry against.
      if (!label.getLabelModelParameter().supports(label))
      {
        StripeVisualCreator.LabelWrapper labelWrapper = new StripeVisualCreator.LabelWrapper(
            nodeWrapper, label);
        Node labelVisual = createLabelVisual(labelWrapper, context);
        result.add(labelVisual);
        StripeVisualCreator.LabelVisual lv = new StripeVisualCreator.LabelVisual();
        lv.setLabel(labelWrapper);
        lv.setNode(labelVisual);
        // The index is the slot just filled, so updateLabelVisuals can replace exactly that child.
        // For example, with two labels the style visual is at 0 and the labels are at 1 and 2.
        lv.setIndex(result.getNullableChildren().size() - 1);
        labelVisuals.add(lv);
        return;
      }

      Node labelVisual = createLabelVisual(label, context);
      result.add(labelVisual);
      StripeVisualCreator.LabelVisual lv = new StripeVisualCreator.LabelVisual();
      lv.setLabel(label);
      lv.setNode(labelVisual);
      lv.setIndex(result.getNullableChildren().size() - 1);
      labelVisuals.add(lv);
    }

    private final void updateLabelVisuals(IRenderContext context, CanvasContainer result, ArrayList<LabelVisual> labelVisuals)
    {
      for (StripeVisualCreator.LabelVisual labelVisual : labelVisuals)
      {
        Node oldLabelVisual = labelVisual.getNode();
        ILabel label = labelVisual.getLabel();
        // The stored label, wrapped or not, goes to the renderer again, so a wrapped label keeps
        // the stripe wrapper as its owner across updates.
        Node newLabelVisual = label.getStyle().getRenderer().getVisualCreator(label,
            label.getStyle()).updateVisual(context, oldLabelVisual);
        if (newLabelVisual != oldLabelVisual)
        {
          labelVisual.setNode(newLabelVisual);
          result.getNullableChildren().set(labelVisual.getIndex(), newLabelVisual);
        }
      }
    }

    private static final Node createLabelVisual(ILabel label, IRenderContext context)
    {
      return label.getStyle().getRenderer().getVisualCreator(label,
          label.getStyle()).createVisual(context);
    }

    /**
     * Container to temporarily transfer label visuals between createVisual and updateVisual.
     */
    private static class StripeVisualData
    {
      private long stamp;
      private ArrayList<LabelVisual> labelVisuals;
      private Stripe stripe;

      public final long getStamp()
      {
        return stamp;
      }

      public final void setStamp(long stamp)
      {
        this.stamp = stamp;
      }

      public StripeVisualData()
      {
        setLabelVisuals(new ArrayList<LabelVisual>());
      }

      public final ArrayList<LabelVisual> getLabelVisuals()
      {
        return labelVisuals;
      }

      private final void setLabelVisuals(ArrayList<LabelVisual> value)
      {
        labelVisuals = value;
      }

      public final Stripe getStripe()
      {
        return stripe;
      }

      public final void setStripe(Stripe value)
      {
        stripe = value;

      }

      /**
       * Stamps from the same counter are equal only when no counted change happened between the
       * two snapshots; the stripe check stops visuals of different stripes from matching.
       */
      public final boolean sameAs(StripeVisualData other)
      {
        return other.getStamp() == getStamp() && other.getStripe().equals(getStripe());
      }

      @Override
      public boolean equals(Object other)
      {
        if (null == other)
        {
          return false;
        }
        // The exact class check means a subclass instance never compares equal, and the cast in
        // sameAs is therefore always valid.
        if (other.getClass() != StripeVisualData.class)
        {
          return false;
        }
        return sameAs((StripeVisualData) other);
      }
    }

    /**
     * Wrapper that presents a label with a different owner so its visual can be created.
     */
    private static class LabelWrapper implements ILabel
    {
      /**
       * Reused by every getLayout call and overwritten from the label model; while no supporting
       * parameter exists it keeps its constructor values.
       */
      private final OrientedRectangle layout = new OrientedRectangle(0, 0, 0, 0, 0, -1);
      private final ILabeledItem owner;
      private final ILabel label;

      public LabelWrapper(ILabeledItem owner, ILabel label)
      {
        this.owner = owner;
        this.label = label;
      }

      @Override
      public final <TLookup> TLookup lookup(Class<TLookup> lookupType)
      {
        // Lookup, tag, style, preferred size, text and parameter all go to the wrapped label; only
        // the owner and the layout differ from it.
        return label.lookup(lookupType);
      }

      @Override
      public final Object getTag()
      {
        return label.getTag();
      }

      @Override
      public final void setTag(Object value)
      {
        // Writes through to the wrapped label, so tag changes made through the wrapper reach the
        // real label.
        label.setTag(value);
      }

      @Override
      public final IOrientedRectangle getLayout()
      {
        // Geometry is computed with this wrapper, so the model sees the stripe wrapper as owner;
        // when the parameter is null or does not support the wrapper, the previous layout object
        // is returned unchanged.
        if (getLabelModelParameter() != null && getLabelModelParameter().supports(this))
        {
          layout.set(getLabelModelParameter().getModel().getGeometry(getLabelModelParameter(), this));
        }
        return layout;
      }

      public final ILabelStyle getStyle()
      {
        return label.getStyle();
      }

      @Override
      public final SizeD getPreferredSize()
      {
        return label.getPreferredSize();
      }

      public final ILabeledItem getOwner()
      {
        return owner;
      }

      @Override
      public final String getText()
      {
        return label.getText();
      }

      public final ILabelModelParameter getLabelModelParameter()
      {
        return label.getLabelModelParameter();
      }
    }

    /**
     * Dummy wrapper for the stripe so we can create visuals.
     */
    private static class StripeNodeWrapper implements INode
    {
      private final Stripe stripe;

      /**
       * Creates a new instance of StripeNodeWrapper.
       */
      public StripeNodeWrapper(Stripe stripe)
      {
        this.stripe = stripe;
      }

      @Override
      public final <TLookup> TLookup lookup(Class<TLookup> lookupType)
      {
        // An IStripe subtype request returns the wrapped stripe when it is of that type, so style
        // code can reach the stripe through the node.
        if (IStripe.class.isAssignableFrom(lookupType))
        {
          // The unchecked cast is guarded by isInstance, so asking for an IStripe subtype the
          // stripe does not implement yields null instead of a ClassCastException.
          return lookupType.isInstance(this.stripe) ? (TLookup) this.stripe : null;
        }
        else if (lookupType == ITagOwner.class)
        {
          // ITagOwner resolves to this wrapper, whose setTag ignores writes, so a tag set through
          // this path has no effect on the stripe.
          return (TLookup) this;
        }
        else if (lookupType == com.syvoto.yfiles.graph.ITable.class)
        {
          // Null when the stripe is not part of a table.
          return (TLookup) stripe.getTable();
        }

        // fall back
        return stripe.lookup(lookupType);
      }

      @Override
      public final Object getTag()
      {
        return stripe.getTag();
      }

      @Override
      public final void setTag(Object value)
      {
        // the tag of the wrapper cannot be changed; ignored
      }

      public final IListEnumerable<IPort> getPorts()
      {
        // Stripes have no ports, so node styles always see an empty port list.
        return EmptyListEnumerable.getInstance();
      }

      public final IListEnumerable<ILabel> getLabels()
      {
        // Wraps the labels again on every call, so each call returns new LabelWrapper objects
        // owned by this wrapper rather than the stripe's own labels.
        return wrapLabels(stripe.getLabels());
      }

      private final IListEnumerable<ILabel> wrapLabels(IListEnumerable<ILabel> labels)
      {
        List<ILabel> list = new ArrayList<>(labels.size());
        for (ILabel label : labels)
        {
          list.add(new LabelWrapper(this, label));
        }
        return new ListEnumerable<>(list);
      }

      @Override
      public final IRectangle getLayout()
      {
        // Goes through the stripe's change-detecting getLayout, so rendering may run the
        // subclass's updateLayout.
        return stripe.getLayout();
      }

      public final INodeStyle getStyle()
      {
        return stripe.getStyle();
      }
    }

    /**
     * Container class to temporarily store information about label visuals
     */
    private static class LabelVisual
    {

      /**
       * Either the stripe's own label or a LabelWrapper around it, whichever object was handed to
       * the renderer.
       */
      private ILabel label;

      public final ILabel getLabel()
      {
        return label;
      }

      public final void setLabel(ILabel value)
      {
        label = value;
      }

      /**
       * Position of node among the container's children; child 0 is the style visual.
       */
      private int index;

      public final int getIndex()
      {
        return index;
      }

      public final void setIndex(int value)
      {
        index = value;
      }

      private Node node;

      public final Node getNode()
      {
        return node;
      }

      public final void setNode(Node value)
      {
        node = value;
      }
    }
  }

  /**
   * Changed only through StripeLabelSupport, which also bumps the counter when it adds or removes
   * an entry.
   */
  private ListLabelCollection labels;

  private INodeStyle style;

  /**
   * Created once on demand and cleared in clone, so a copy never renders through the original's
   * creator and its cached wrapper.
   */
  private StripeVisualCreator visualCreator;

  /**
   * The requested size; setSize changes it without touching the modification counter.
   */
  private double size;

  private InsetsD insets;

  private double minimumSize;
  /**
   * Incremented by setStyle and by label additions, removals and style changes; the visual creator
   * compares snapshots of it.
   */
  private ModificationCounter modificationCounter;

  /**
   * The last table counter and stamp seen by getLayout. Both start at -1 in the constructor, so
   * the first call with a table updates unless the table reports -1 for both.
   */
  protected long lastModificationCount;
  protected long lastTableStamp;

  /**
   * Filled in by the subclass's updateLayout; getLayout always returns this same instance.
   */
  protected IMutableRectangle layout;

  private Object tag;

  /**
   * Initializes a new instance of the {@link com.syvoto.yfiles.graph.Stripe} class.
   */
  protected Stripe()
  {
    labels = new ListLabelCollection();
    modificationCounter = new ModificationCounter();

    insets = new InsetsD();
    // The default style has a black outline and a transparent fill and comes from the shared
    // factory.
    style = Dependencies.getInstance().getShapeNodeStyleFactoryT2().createShapeNodeStyle(Pens
        .getBlack(), Color.TRANSPARENT);
    lastModificationCount = -1;
    lastTableStamp = -1;
    layout = new Rectangle();
  }

  /**
   * Gets or sets the style used to render the stripe.
   * @return The style of the stripe.
   */
  public final INodeStyle getStyle()
  {
    return style;
  }

  public final void setStyle(INodeStyle value)
  {
    // Compares references: setting the current instance again does not bump the counter, so cached
    // visuals are kept.
    if (style != value)
    {
      style = value;
      modificationCounter.setModificationCount(modificationCounter
              .getModificationCount() + 1);
    }
  }


  /**
   * Gets or sets the size of the stripe.
   * @return The set size. This is different from {@link com.syvoto.yfiles.graph.Stripe#getActualSize()}
   * @see com.syvoto.yfiles.graph.Stripe#getActualSize()
   */
  @Override
  public final double getSize()
  {
    return size;
  }
  public final void setSize(double value)
  {
    if (size != value)
    {
      size = value;
    }
  }
  /**
   * Gets or sets the insets for this stripe.
   * @return The insets of this stripe.
   */
  @Override
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final InsetsD getInsets()
  {
    return insets.clone();
  }
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final void setInsets(InsetsD value)
  {
    // An equal value keeps the stored instance; a different one is stored as a clone so later
    // changes to the caller's object are not seen.
    if (InsetsD.notEquals(insets,value))
    {
      insets = value.clone();
    }
  }

  /**
   * The minimum size for the stripe.
   * @return The minimum size of the stripe.
   */
  @Override
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  public final double getMinimumSize()
  {
    return minimumSize;
  }
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  public final void setMinimumSize(double value)
  {
    minimumSize = value;
  }

  /**
   * Gets the table that holds this stripe, which is found by navigating up the parent chain.
   * @return The table that holds this stripe or {@code null} if this stripe does not belong to a table.
   */
  @Override
  public final ITable getTable()
  {
    // Each parent delegates in turn, so the result comes from whichever ancestor overrides
    // getTable; a stripe with no parent yields null.
    IStripe p = StripeExtensions.getParent(this);
    if (p != null)
    {
      return p.getTable();
    }
    return null;
  }

  /**
   * Gets the layout bounds of the stripe relative to its owner.
   * @return The relative bounds of the stripe.
   * @see com.syvoto.yfiles.graph.IStripe#getActualSize()
   */
  @Override
  public final IRectangle getLayout()
  {

    //If we don't have a table (i.e. we're not a child of a table),
    //we don't use the stamp to detect changes and we always update the layout
    //Whenever we have a table, we ask it for its stamp and remember our current stamp
    //to determine changes. That way we won't update our layout if we don't have to.
    if (getTable() != null)
    {
      // Both lookups are made on the table, not on this stripe, so a change anywhere in the table
      // can trigger a layout update here.
      ModificationCounter mc = getTable().lookup(ModificationCounter.class);

      TableStamp stamp = getTable().lookup(TableStamp.class);
      // Without both values there is nothing to compare, so the layout is recomputed on every
      // call.
      if (stamp == null || mc == null)
      {
        updateLayout();
      }
      else if (lastTableStamp != stamp.getStamp() || lastModificationCount != mc.getModificationCount())
      {
        lastTableStamp = stamp.getStamp();
        lastModificationCount = mc.getModificationCount();

        updateLayout();
      }
    }
    else
    {
      //No parent.
      updateLayout();
    }
    return layout;
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type)
  {
    // The base lookup exposes only the counter; the visual creator and clone depend on what this
    // returns, so subclasses that widen it change their behaviour.
    if (type == ModificationCounter.class)
    {
      return (TLookup) modificationCounter;
    }
    return null;
  }

  protected final IVisualCreator createVisualCreator()
  {
    // Lazily created and then reused, so repeated calls give the same creator and share its cached
    // wrapper.
    if (visualCreator != null)
    {
      return visualCreator;
    }
    else
    {
      visualCreator = new StripeVisualCreator(this);
      return visualCreator;
    }
  }

  /**
   * Gets or sets a user-defined value.
   * @return The value set as the additional information.
   */
  @Override
  public final Object getTag()
  {
    return tag;
  }
  @Override
  public final void setTag(Object value)
  {
    tag = value;
  }
  public final IListEnumerable<ILabel> getLabels()
  {
    return labels;
  }

  /**
   * Returns a clone of this instance.
   * @return A new, cloned instance of this instance.
   * The style, the tag and the labels are copied through the {@link com.syvoto.yfiles.graph.ItemCopier}
   * found in the lookup.
   */
  @Override
  public Stripe clone()
  {
    // The base lookup answers only ModificationCounter, so the ItemCopier must come from a
    // subclass's lookup.
    ItemCopier transitionEvent = LookupExtensions.safeGet(ItemCopier.class, (com.syvoto.util.ILookup) this);

    Stripe result;
    try
    {
      // super.clone copies every field reference, which is why the label list, the visual creator,
      // the counter and the layout are replaced below.
      result = (Stripe) super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new RuntimeException(
          "Class doesn't implement java.lang.Cloneable");
    }

    result.setStyle(transitionEvent.copy(getStyle(), this));
    result.setTag(transitionEvent.copy(getTag(), this));
    // getInsets returns a clone, so the copy does not share an insets object with this stripe.
    result.setInsets(getInsets());
    // A fresh empty list must be in place before the labels are added again through label support.
    result.labels = new ListLabelCollection();
    result.visualCreator = null;
    IStripeLabelSupport ls = LookupExtensions.safeGet(IStripeLabelSupport.class, (com.syvoto.util.ILookup) result);

    // Each label is rebuilt from copies of its parameter, style and tag, while its text and
    // preferred size are passed through as they are.
    for (ILabel label : getLabels())
    {
      ls.addLabelCore(transitionEvent.copy(label.getLabelModelParameter(), label), transitionEvent.copy(label.getStyle(), label), label.getText(), label.getPreferredSize(), transitionEvent.copy(label.getTag(), label));
    }

    // Replaced after the labels are added, so the clone starts with a fresh counter whatever
    // increments happened while copying.
    result.modificationCounter = new ModificationCounter();
    result.layout = new Rectangle();
    return result;
  }

  protected IStripe cloneIfCloneable(IStripe stripe)
  {
    // A stripe that is not cloneable is returned as it is, so the caller then shares that
    // instance.
    if (stripe instanceof ICloneable)
    {
      return (IStripe) ((ICloneable) stripe).clone();
    }
    else
    {
      return stripe;
    }
  }

  /**
   * Recomputes layout in place; getLayout decides when this runs and returns the result.
   */
  protected abstract void updateLayout();

  /**
   * These tree and geometry members delegate to StripeExtensions, passing this stripe.
   */
  @Override
  public boolean isRoot()
  {
    return StripeExtensions.isRoot(this);
  }

  @Override
  public int getIndex()
  {
    return StripeExtensions.getIndex(this);
  }

  public double getEffectiveMinSize()
  {
    return StripeExtensions.getEffectiveMinSize(this);
  }

  public Iterable<IStripe> getChildren()
  {
    return StripeExtensions.getChildren(this);
  }

  public IStripe getParent()
  {
    return StripeExtensions.getParent(this);
  }

  @Override
  public IStripe getRoot()
  {
    return StripeExtensions.getRoot(this);
  }

  public Iterable<IStripe> getLeaves()
  {
    return StripeExtensions.getLeaves(this);
  }

  public Iterable<IStripe> getDescendants()
  {
    return StripeExtensions.getDescendants(this);
  }

  @Override
  public RectD getAbsoluteBounds(INode node)
  {
    return StripeExtensions.getAbsoluteBounds(this, node);
  }

  @Override
  public InsetsD getActualInsets()
  {
    return StripeExtensions.getActualInsets(this);
  }

  @Override
  public double getActualSize()
  {
    return StripeExtensions.getActualSize(this);
  }


  /**
   * Stripe handler for adding and removing labels, also used when cloning.
   */
  public static final class StripeLabelSupport implements IStripeLabelSupport
  {
    /**
     * This private subtype marks labels created by this support; every edit method rejects any
     * other ILabel.
     */
    private static class StripeLabel extends SimpleLabel
    {

      public StripeLabel(ILabelModelParameter labelModelParameter, String text)
      {
        super(labelModelParameter, text);
      }
    }

    private final Stripe stripe;

    public StripeLabelSupport(Stripe stripe)
    {
      this.stripe = stripe;
    }

    public final ILabel addLabelCore(ILabelModelParameter layoutParameter, ILabelStyle style, String text, SizeD preferredSize, Object tag)
    {
      StripeLabel label = new StripeLabel(layoutParameter, text);
      label.setStyle(style);
      label.setTag(tag);
      label.setPreferredSize(preferredSize);
      label.setOwner(stripe);
      StripeLabel stripeLabel = label;
      // The counter bump makes cached visuals fail their stamp check and rebuild with the new
      // label.
      stripe.labels.add(stripeLabel);
      stripe.modificationCounter.setModificationCount(stripe.modificationCounter
              .getModificationCount() + 1);
      return stripeLabel;
    }

    @Override
    public final void addLabelCore(ILabel label)
    {
      // Only labels created by this support can be added back; any other type throws before the
      // list or counter changes.
      StripeLabel stripeLabel = label instanceof StripeLabel ? (StripeLabel) label : null;
      if (stripeLabel == null)
      {
        throw new IllegalArgumentException("Invalid label type");
      }
      stripeLabel.setOwner(stripe);
      stripe.labels.add(stripeLabel);
      stripe.modificationCounter.setModificationCount(stripe.modificationCounter
          .getModificationCount() + 1);
    }

    @Override
    public final void removeLabel(ILabel label)
    {
      // Labels of other types are still removed from the list and the counter still goes up; only
      // their owner is left as it is.
      if (label instanceof StripeLabel)
      {
        ((StripeLabel) label).setOwner(null);
      }
      stripe.labels.remove(label);
      stripe.modificationCounter.setModificationCount(stripe.modificationCounter
              .getModificationCount() + 1);
    }

    public final void setPreferredSize(ILabel label, SizeD value)
    {
      // Equal values return early before the type check, so an equal size on a foreign label does
      // not throw.
      if (SizeD.equals(value, label.getPreferredSize()))
      {
        return;
      }

      StripeLabel stripeLabel = label instanceof StripeLabel ? (StripeLabel) label : null;
      if (stripeLabel == null)
      {
        throw new IllegalStateException(
            "Cannot set the preferred size of a label that is not bound to a table item.");
      }
      stripeLabel.setPreferredSize(value.clone());
    }

    @Override
    public final void setLabelText(ILabel label, String value)
    {
      if (StringExtensions.equals(value, label.getText()))
      {
        return;
      }

      StripeLabel stripeLabel = label instanceof StripeLabel ? (StripeLabel) label : null;
      if (stripeLabel == null)
      {
        throw new IllegalStateException("Cannot set the text of a label that is not bound to a table item.");
      }
      stripeLabel.setText(value);
    }

    public final void setLabelModelParameter(ILabel label, ILabelModelParameter value)
    {
      // Compares references, so an equal but distinct parameter instance is still stored.
      if (value == label.getLabelModelParameter())
      {
        return;
      }

      StripeLabel stripeLabel = label instanceof StripeLabel ? (StripeLabel) label : null;
      if (stripeLabel == null)
      {
        throw new IllegalStateException("Cannot set the model parameter of a label that is not bound to a table item.");
      }
      stripeLabel.setLabelModelParameter(value);
    }

    public final void setStyle(ILabel label, ILabelStyle value)
    {
      if (value == label.getStyle())
      {
        return;
      }

      StripeLabel stripeLabel = label instanceof StripeLabel ? (StripeLabel) label : null;
      if (stripeLabel == null)
      {
        throw new IllegalStateException("Cannot set the style of a label that is not bound to a table item.");
      }
      stripeLabel.setStyle(value);
      // Among the label edits, only a style change bumps the counter and forces a full rebuild;
      // text, size, parameter and tag changes rely on updateLabelVisuals passing each label to its
      // style's updateVisual.
      stripe.modificationCounter.setModificationCount(stripe.modificationCounter
          .getModificationCount() + 1);
    }

    @Override
    public final void setTag(ILabel label, Object value)
    {
      // Compares references; an equal but distinct tag object is still stored.
      if (value == label.getTag())
      {
        return;
      }

      StripeLabel stripeLabel = label instanceof StripeLabel ? (StripeLabel) label : null;
      if (stripeLabel == null)
      {
        throw new IllegalStateException("Cannot set the tag of a label that is not bound to a table item.");
      }
      stripeLabel.setTag(value);
    }

  }
}
