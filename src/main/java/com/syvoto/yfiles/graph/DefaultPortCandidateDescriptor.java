package com.syvoto.yfiles.graph;

import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.ObjectExtensions;
import com.syvoto.util.annotation.Internal;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.drawing.BoundsProvider;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.IMarqueeTestable;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisibilityTest;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.drawing.VisibilityTest;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.input.IPortCandidate;
import com.syvoto.yfiles.input.PortCandidateValidity;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.system.ComponentResourceKey;
import com.syvoto.yfiles.system.PointExtensions;
import com.syvoto.yfiles.system.ResourceKey;

import javafx.scene.Node;

/** 
 Default implementation of a <seealso cref="com.syvoto.yfiles.canvas.ICanvasObjectDescriptor"/> for <seealso cref="com.syvoto.yfiles.input.IPortCandidate"/> instances.
 <p>
 A candidate is drawn at the location of its port instance or, if it has none, at the location
 its location model parameter yields for its owner. A <seealso cref="com.syvoto.yfiles.input.PortCandidateValidity#DYNAMIC"/> candidate
 without a port instance is not supported.
 </p>
 @see com.syvoto.yfiles.input.IPortCandidate
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class DefaultPortCandidateDescriptor implements ICanvasObjectDescriptor, IVisualCreator, IBoundsProvider, IHitTestable, IVisibilityTest, IMarqueeTestable {
  /** 
   Creates a new descriptor with the default values for candidate size and current candidate size.
   */
  public DefaultPortCandidateDescriptor() {
    location = new Point(0, 0);
  }
  
  /** 
   Gets or sets the size of a regular candidate.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final int getCandidateSize() {
    return candidateSize;
  }
  
  /** @see com.syvoto.yfiles.graph.DefaultPortCandidateDescriptor#getCandidateSize() */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setCandidateSize(int value) {
    candidateSize = value;
  }
  
  /** 
   Gets or sets the size of the current candidate.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final int getCurrentCandidateSize() {
    return currentCandidateSize;
  }
  
  /** @see com.syvoto.yfiles.graph.DefaultPortCandidateDescriptor#getCurrentCandidateSize() */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setCurrentCandidateSize(int value) {
    currentCandidateSize = value;
  }
  
  /** 
   Gets or sets the current, i.e. the highlighted port candidate.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IPortCandidate getCurrentPortCandidate() {
    return currentPortCandidate;
  }
  
  /** @see com.syvoto.yfiles.graph.DefaultPortCandidateDescriptor#getCurrentPortCandidate() */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setCurrentPortCandidate(IPortCandidate value) {
    currentPortCandidate = value;
  }
  
  /**
   * Loads the candidate's state into this shared instance and returns the instance itself, so the
   * returned object is only valid until the next call with another candidate.
   */
  private final <T> T adaptCandidate(Class<T> type, Object o) {
    IPortCandidate portCandidate = (IPortCandidate)o;
    IPort port = portCandidate.getInstance();
    // Anything other than VALID, including DYNAMIC, is drawn with one of the invalid templates.
    valid = PortCandidateValidity.VALID.equals(portCandidate.getValidity());
    candidateTag = portCandidate.getCandidateTag();
    if (port != null) {
      location.set(PointExtensions.toPointD(port.getLocation()));
      current = (portCandidate == currentPortCandidate);
      // The current candidate is matched by reference, not by equality.
      hitSize = (current ? currentCandidateSize : candidateSize);
      return ObjectExtensions.as(type, this);
    } else if (!PortCandidateValidity.DYNAMIC.equals(portCandidate.getValidity())) {
      // might be a candidate that does not yet have a port
      port = new SimplePort(portCandidate.getLocationModelParameter(), portCandidate.getOwner());
      location.set(PointExtensions.toPointD(port.getLocation()));
      current = (portCandidate == currentPortCandidate);
      hitSize = (current ? currentCandidateSize : candidateSize);
      return ObjectExtensions.as(type, this);
    } else {
      // dynamic candidates are not supported
      return null;
    }
  }
  
  /** 
   Sets the data templates for the visual representation of this port candidate.
   */
  public final void setTemplate(ResourceKey key, DataTemplate dataTemplate) {
    // an array of length 5 marks templates that still have to be completed in ensureTemplates
    if (templates == null) {
      templates = new DataTemplate[5];
    }
    int index;
    if (key == CANDIDATE_DRAWING_VALID_FOCUSED_KEY) {
      index = 0;
    } else if (key == CANDIDATE_DRAWING_VALID_NON_FOCUSED_KEY) {
      index = 1;
    } else if (key == CANDIDATE_DRAWING_INVALID_FOCUSED_KEY) {
      index = 2;
    } else if (key == CANDIDATE_DRAWING_INVALID_NON_FOCUSED_KEY) {
      index = 3;
    } else {
      throw ExceptionHelper.createIllegalArgumentException("Unknown resource key " + key, "key");
    }
    templates[index] = dataTemplate;
  }
  
  private Object candidateTag;
  
  /** Set up the templates once we have a render context */
  private final void ensureTemplates(IRenderContext context) {
    // Runs only until the first merge; afterwards the array has length 4 and later setTemplate
    // calls reallocate a length 5 array, which triggers a new merge.
    if (templates == null || templates.length == 5) {
      DataTemplate[] temp = templates;
      templates = new DataTemplate[4];
      DataTemplate dt1 = null;
      CanvasControl canvas = context.getCanvas();
      if (canvas != null) {
        dt1 = ObjectExtensions.as(DataTemplate.class, canvas.tryFindResource(CANDIDATE_DRAWING_VALID_FOCUSED_KEY));
      }
      if (dt1 == null) {
        dt1 = getDefaultTemplate(true, true);
      }
      // An explicitly set template wins over the canvas resource, which wins over the built-in
      // default.
      templates[0] = (temp != null) ? (((temp[0] != null)) ? temp[0] : dt1) : dt1;
      if (canvas != null) {
        dt1 = ObjectExtensions.as(DataTemplate.class, canvas.tryFindResource(CANDIDATE_DRAWING_VALID_NON_FOCUSED_KEY));
      }
      if (dt1 == null) {
        dt1 = getDefaultTemplate(true, false);
      }
      templates[1] = (temp != null) ? (((temp[1] != null)) ? temp[1] : dt1) : dt1;
      if (canvas != null) {
        dt1 = ObjectExtensions.as(DataTemplate.class, canvas.tryFindResource(CANDIDATE_DRAWING_INVALID_FOCUSED_KEY));
      }
      if (dt1 == null) {
        dt1 = getDefaultTemplate(false, true);
      }
      templates[2] = (temp != null) ? (((temp[2] != null)) ? temp[2] : dt1) : dt1;
      if (canvas != null) {
        dt1 = ObjectExtensions.as(DataTemplate.class, canvas.tryFindResource(CANDIDATE_DRAWING_INVALID_NON_FOCUSED_KEY));
      }
      if (dt1 == null) {
        dt1 = getDefaultTemplate(false, false);
      }
      templates[3] = (temp != null) ? (((temp[3] != null)) ? temp[3] : dt1) : dt1;
    }
  }
  
  private final DataTemplate getDefaultTemplate(boolean valid, boolean current) {
    return ObjectExtensions.as(DataTemplate.class, CanvasResources.getResources().get("DefaultPortCandidateDescriptor.CandidateDrawing"));
  }
  
  /** 
   The resource key to retrieve the visualization for a valid candidate, which is the currently active candidate while dragging the mouse.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey CANDIDATE_DRAWING_VALID_FOCUSED_KEY =
      new ComponentResourceKey(DefaultPortCandidateDescriptor.class,
                               "CandidateDrawingValidFocusedKey");
  
  /** 
   The resource key to retrieve the visualization for all other valid candidates but for the active.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey CANDIDATE_DRAWING_VALID_NON_FOCUSED_KEY =
      new ComponentResourceKey(DefaultPortCandidateDescriptor.class,
                               "CandidateDrawingValidNonFocusedKey");
  
  /** 
   The resource key to retrieve the visualization for an invalid candidate, which is the currently active candidate while dragging the mouse.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey CANDIDATE_DRAWING_INVALID_FOCUSED_KEY =
      new ComponentResourceKey(DefaultPortCandidateDescriptor.class,
                               "CandidateDrawingInvalidFocusedKey");
  
  /** 
   The resource key to retrieve the visualization for all other invalid candidates but for the active.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey CANDIDATE_DRAWING_INVALID_NON_FOCUSED_KEY =
      new ComponentResourceKey(DefaultPortCandidateDescriptor.class,
                               "CandidateDrawingInvalidNonFocusedKey");
  
  @Override
  public final Node updateVisual(IRenderContext context, Node oldVisual) {
    ensureTemplates(context);
    TemplateVisualContainer oldContainer = ObjectExtensions.as(TemplateVisualContainer.class, oldVisual);
    if (oldContainer != null) {
      // The template index is 0 valid/current, 1 valid/other, 2 invalid/current, 3 invalid/other,
      // matching the order of the keys in setTemplate.
      return oldContainer.applyTemplate(context, (valid ? (current ? templates[0] : templates[1]) : (current ? templates[2] : templates[3])), location.getX(), location.getY(), candidateTag);
    }
    return createVisual(context);
  }
  
  @Override
  public final IVisualCreator getVisualCreator(Object userObject) {
    return adaptCandidate(IVisualCreator.class, userObject);
  }
  
  private final Point location;
  private boolean current;
  @Deprecated
  @Internal
  public IPortCandidate currentPortCandidate;
  private DataTemplate[] templates;
  private boolean valid;
  private int hitSize = 3;
  private int candidateSize = 3;
  private int currentCandidateSize = 4;
  
  @Override
  public final boolean isDirty(ICanvasObject canvasObject, ICanvasContext context) {
    // Always dirty, since one shared descriptor instance serves all candidates and its state
    // changes with each candidate.
    return true;
  }
  
  @Override
  public final IBoundsProvider getBoundsProvider(Object userObject) {
    IBoundsProvider result = adaptCandidate(IBoundsProvider.class, userObject);
    // Dynamic candidates without a port get empty bounds, are never visible and are never hit.
    return result != null ? result : BoundsProvider.EMPTY;
  }
  
  @Override
  public final IVisibilityTest getVisibilityTest(Object userObject) {
    IVisibilityTest result = adaptCandidate(IVisibilityTest.class, userObject);
    return result != null ? result : VisibilityTest.NEVER;
  }
  
  @Override
  public final IHitTestable getHitTestable(Object userObject) {
    IHitTestable result = adaptCandidate(IHitTestable.class, userObject);
    return result != null ? result : HitTestable.NEVER;
  }
  
  /** 
   Calculates the visual bounds of this candidate.
   */
  @Override
  public final RectD getBounds(ICanvasContext context) {
    // The size is at least 30 view units and is divided by the zoom to get world units. For
    // example, zoom 2 gives 15.
    double borderSize = (Math.max(30, hitSize)) / context.getZoom();
    return new RectD(location.getX() - borderSize, location.getY() - borderSize, 2 * borderSize, 2 * borderSize);
  }
  
  /** 
   Tests whether the mouse currently hovers this candidate.
   */
  @Override
  public final boolean isHit(PointD p, ICanvasContext context) {
    double dx = p.x - location.getX(), dy = p.y - location.getY();
    double hitSize2 = Math.max(30, hitSize);
    // Hit area is a square with a half side of at least 30 view units; at zoom 1 a point 29 units
    // away on both axes still hits.
    return java.lang.Math.abs(dx) < hitSize2 / context.getZoom() && java.lang.Math.abs(dy) < hitSize2 / context.getZoom();
  }
  
  /** 
   Tests whether the area around this candidate intersects the given clip.
   */
  @Override
  public final boolean isVisible(RectD clip, ICanvasContext context) {
    double halfWidth = (Math.max(30, hitSize) + 1) / context.getZoom();
    return clip.intersects(new RectD(location.getX() - halfWidth, location.getY() - halfWidth, 2 * halfWidth, 2 * halfWidth));
  }
  
  @Override
  public final boolean isInBox(RectD box, ICanvasContext context) {
    // Marquee selection only tests the candidate's center point.
    return box.contains(PointD.fromPoint(location));
  }
  
  @Override
  public final Node createVisual(IRenderContext context) {
    ensureTemplates(context);
    return (new TemplateVisualContainer()).applyTemplate(context, valid ? (current ? templates[0] : templates[1]) : (current ? templates[2] : templates[3]), location.getX(), location.getY(), candidateTag);
  }
  
  /** 
   Container whose "applyTemplate()" method either creates a visual from a given data template
   or, if the template did not change, updates the location of the cached visual.
   */
  static class TemplateVisualContainer extends CanvasContainer {
    public TemplateVisualContainer() {
      super();
    }
    
    public final Node applyTemplate(IRenderContext context, DataTemplate dataTemplate, double x, double y, Object candidateTag) {
      // keep the view transform up to date
      if (getTransforms().size() == 0) {
        getTransforms().add(context.getViewTransform());
      } else if (getTransforms().get(0) != context.getViewTransform()) {
        getTransforms().set(0, context.getViewTransform());
      }
      // Templates are placed in view coordinates, so the location is converted from world
      // coordinates first.
      PointD loc = context.toViewCoordinates(new PointD(x, y));
      // The visual is recreated only when the template instance changes; otherwise only the cached
      // visual is moved.
      if (this.template != dataTemplate) {
        // check for old node
        if (templateVisual != null) {
          super.remove(templateVisual);
        }
        this.template = dataTemplate;
        templateVisual = (this.template != null) ? CanvasControl.createVisualFromTemplate(dataTemplate, loc) : null;
        // A null template leaves the container empty, but the container is still returned as the
        // visual.
        if (templateVisual == null) {
          return this;
        }
        super.add(templateVisual);
      } else if (templateVisual != null) {
        CanvasControl.setTemplateLocation(templateVisual, loc);
      }
      return this;
    }
    
    private DataTemplate template;
    private Node templateVisual;
  }
}
