package com.syvoto.yfiles.graph;

import com.syvoto.util.EmptyEnumerable;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;

/** 
 The default label model parameter finder calculates the "distance" of the label bounds to each available parameter candidate and selects the parameter with the smallest distance.
 
 To calculate the distance measure, the angle and the center point of the label are taken into account. The angle has a minor weight of only 5% of the label size.
 */
// Represents a label model parameter finder. A label model parameter finder takes a label, a label model, and a new oriented layout, and determines an updated label model parameter.
public  class DefaultLabelModelParameterFinder implements ILabelModelParameterFinder {
  /** 
   A default instance of the label model parameter finder.
   */
  public static final DefaultLabelModelParameterFinder INSTANCE =
      new DefaultLabelModelParameterFinder();
  
  public DefaultLabelModelParameterFinder() {
  }
  
  /** Implements the actual parameter search. */
  @Override
  public final ILabelModelParameter findBestParameter(ILabel label, ILabelModel model, IOrientedRectangle layout) {
    // A null result means no candidate was found (an empty candidate set), so the model's default
    // parameter is used instead.
    ILabelModelParameter result = findBestParameter(label, layout, getCandidateParameters(label, model));
    return (result != null) ? result : model.createDefaultParameter();
  }
  
  /** 
   finds the parameter with the minimal distance to the new layout.
   */
  public final ILabelModelParameter findBestParameter(ILabel label, IOrientedRectangle layout, Iterable<ILabelModelParameter> candidates) {
    ILabelModelParameter bestParam = null;
    double minDist = java.lang.Double.MAX_VALUE;
    // Only a strictly smaller distance replaces the best, so on ties the first candidate in
    // iteration order wins.
    for (ILabelModelParameter currentParam : candidates) {
      double dist = calculateMetric(label, currentParam, layout);
      if (dist < minDist) {
        bestParam = currentParam;
        minDist = dist;
      }
    }
    return bestParam;
  }
  
  /** 
   Retrieves all candidate parameters of the label under the supplied label model.
   */
  protected Iterable<ILabelModelParameter> getCandidateParameters(ILabel label, ILabelModel model) {
    // The label's own provider is asked only when the label currently uses this same model,
    // otherwise the model's provider is used.
    ILabelModelParameterProvider provider = (model == label.getLabelModelParameter().getModel()) ? label.lookup(ILabelModelParameterProvider.class) : null;
    if (provider == null) {
      provider = model.lookup(ILabelModelParameterProvider.class);
    }
    // With no provider at all the search sees no candidates and the caller falls back to the
    // default parameter.
    return (provider == null) ? EmptyEnumerable.getInstance() : provider.getParameters(label, model);
  }
  
  /** 
   May be overridden to change the heuristic, which parameter is better than the others.
   @return A distance measure: the closer the layout of the parameter is to the supplied <seealso cref="IOrientedRectangle"/>, the smaller the value.
   */
  protected double calculateMetric(ILabel label, ILabelModelParameter parameter, IOrientedRectangle layout) {
    return distance(parameter.getModel().getGeometry(parameter, label), layout);
  }
  
  /**
   * The angle term is 0.05 times (1 minus the absolute dot product of the up vectors) times the
   * width plus height of the second rectangle. For example, up vectors at 90 degrees on a 40 by 20
   * layout add 0.05 * 1 * 60 = 3. The absolute value makes opposite up vectors cost nothing.
   */
  protected final double distance(IOrientedRectangle l1, IOrientedRectangle l2) {
    // see if angle differs
    double dist = 0.05 * (1 - java.lang.Math.abs(l1.getUpX() * l2.getUpX() + l1.getUpY() * l2.getUpY())) * (l2.getWidth() + l2.getHeight());
    
    // see if center differs
    return dist + OrientedRectangleExtensions.getCenter(l1).distanceTo(OrientedRectangleExtensions.getCenter(l2));
  }
}
