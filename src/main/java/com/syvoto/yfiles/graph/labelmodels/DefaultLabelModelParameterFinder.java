package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.utils.IEnumerable;

/**
 * Default implementation of {@link ILabelModelParameterFinder}. It gets the candidate parameters for a label model
 * and picks the candidate whose layout is closest to the given one. If no candidate can be found, it'll
 * use the {@link ILabelModel#createDefaultParameter()} method.
 */
public class DefaultLabelModelParameterFinder implements ILabelModelParameterFinder
{
  /**
   * Static instance of this default implementation
   */
  public static final DefaultLabelModelParameterFinder INSTANCE = new DefaultLabelModelParameterFinder();

  /**
   * Finds the best of the candidate parameters; if there is none, it creates a default instance of a parameter by using the
   * {@link ILabelModel#createDefaultParameter()} method.
   * @param label the label that is changed
   * @param model the label model
   * @param bounds the layout of the label as the ideal location target
   * @return the candidate parameter closest to the given layout or the default parameter.
   */
  @Override
  public final ILabelModelParameter findBestParameter(ILabel label, ILabelModel model, IOrientedRectangle bounds) {
    // Candidates may come from the label itself when the model is the label's current one.
    Iterable<ILabelModelParameter> candidates = getCandidateParameters(label, model);

    ILabelModelParameter bestCandidate = findBestParameter(label, bounds, candidates);
    // No candidates, or none with a finite metric, falls back to the model's default parameter.
    if (bestCandidate == null) {
      return model.createDefaultParameter();
    } else {
      return bestCandidate;
    }
  }

  /**
   * Returns the parameter with the smallest metric for the given layout, or <code>null</code> if there are no parameters.
   */
  public final ILabelModelParameter findBestParameter(
      ILabel label, IOrientedRectangle layout, Iterable<ILabelModelParameter> parameters) {
    ILabelModelParameter result = null;
    // Strict less-than keeps the first of equal candidates; NaN metrics never win.
    double minDistance = Double.MAX_VALUE;

    for (ILabelModelParameter parameter : parameters) {
      double metric = calculateMetric(label, parameter, layout);
      if (metric < minDistance) {
        minDistance = metric;
        result = parameter;
      }
    }
    return result;
  }


  /**
   * Gets the candidate parameters and returns the result. If the model is the model of the label's current
   * parameter, the default implementation first looks up a parameter provider from the label; if that is not
   * available it asks the label model instead.
   * @param label the label for which to provide the parameters
   * @param model the model for which to provide the parameters
   */
  protected Iterable<ILabelModelParameter> getCandidateParameters(ILabel label, ILabelModel model) {
    // The label's own provider is only consulted for its current model, since it would offer
    // candidates for that model.
    if (model == label.getLayoutParameter().getModel()) {
      ILabelModelParameterProvider candidateProvider = label
          .lookup(ILabelModelParameterProvider.class);
      if (candidateProvider != null) {
        return candidateProvider.getParameters(label, model);
      }
    }

    ILabelModelParameterProvider candidateProvider = model
        .lookup(ILabelModelParameterProvider.class);
    if (candidateProvider == null) {
      // not able to provide any candidates.
      return IEnumerable.EMPTY;
    }

    return candidateProvider.getParameters(label, model);
  }

  /**
   * Calculates the distance metric between the current layout and the layout after applying the parameter.
   * @param label the label for which to calculate the concrete bounds
   * @param currentParameter the parameter for which to calculate the geometry after applying
   * @param currentLayout the current layout of the label as the ideal location target
   * @return the distance between the geometric parameters of the current layout and the layout after parameter is applied to the model
   */
  protected double calculateMetric(ILabel label, ILabelModelParameter currentParameter, IOrientedRectangle currentLayout) {
    // Geometry comes from the parameter's own model, not the model passed to findBestParameter.
    ILabelModel currentParameterModel = currentParameter.getModel();

    IOrientedRectangle layout = currentParameterModel.getGeometry(label, currentParameter);
    return distance(layout, currentLayout);
  }

  protected final double distance(IOrientedRectangle r1, IOrientedRectangle r2) {
    // Center distance plus an orientation penalty: 1 - |dot of up vectors| is 0 for parallel or
    // antiparallel and 1 for perpendicular. For a 40x20 target turned 90 degrees with equal
    // centers, d = 0.05 * 1 * 60 = 3.
    double d = 0.05 * (1 - Math.abs(r1.getUpX() * r2.getUpX() + r1.getUpY() * r2.getUpY()))
        * (r2.getWidth() + r2.getHeight())
        + OrientedRectangleExtensions.getCenter(r1).distanceTo(OrientedRectangleExtensions.getCenter(r2));
    return d;
  }
}
