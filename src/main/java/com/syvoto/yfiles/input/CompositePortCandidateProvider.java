/*
 * Merges port candidates from several providers into one answer. Each of the six queries walks the
 * providers in order, asks each one the same question with the same arguments and appends what it
 * returns to a new list, so candidates keep provider order and duplicates stay. The providers are
 * fixed at construction and iterated again on every query.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.yfiles.graph.IEdge;

import java.util.ArrayList;

/**
 * Composite class for {@link IPortCandidateProvider} which collects the results of several providers and
 * returns them as one.
 */
public class CompositePortCandidateProvider implements IPortCandidateProvider {
  /**
   * Iterated anew on every query; with the Iterable constructor this is the caller's own object,
   * so if that collection changes later, later queries see the change.
   */
  private Iterable<IPortCandidateProvider> providers;

  /**
   * Initializes a new instance of the {@link CompositePortCandidateProvider} class that uses the given collection of
   * providers.
   * @param providers the port candidate providers.
   */
  public CompositePortCandidateProvider(Iterable<IPortCandidateProvider> providers) {
    // The reference is stored as is and is first iterated when a query runs.
    this.providers = providers;
  }

  /**
   * Initializes a new instance of the {@link CompositePortCandidateProvider} class that uses the given collection of
   * providers.
   * @param providers the port candidate providers.
   */
  public CompositePortCandidateProvider(IPortCandidateProvider... providers) {
    // The varargs array is adapted to an Iterable so both constructors share the same query loops.
    this.providers = Bridge.wrapIterable(providers);
  }

  /**
   * Returns all source port candidates by asking all providers of the current instance and collecting the returned
   * port candidates.
   * @param context The context to use for answering the query.
   * @param forCandidate A port candidate that was specified.
   * @return All source port candidates retrieved by asking all providers of the current instance.
   */
  @Override
  public final Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IPortCandidate forCandidate) {
    // A fresh list per call lets the caller change the result without touching any provider; with
    // no providers the list is simply empty.
    ArrayList<IPortCandidate> list = new ArrayList<>();
    for (IPortCandidateProvider provider : providers) {
      // forCandidate goes unchanged to each provider, and each provider's candidates are appended
      // after those of the providers before it.
      CollectionExtensions.addAll(list, provider.getSourcePortCandidates(context, forCandidate));
    }
    return list;
  }


  /**
   * Returns all target port candidates by asking all providers of the current instance and collecting the returned
   * port candidates.
   * @param context The context to use for answering the query.
   * @param forCandidate A port candidate that was specified.
   * @return All target port candidates retrieved by asking all providers of the current instance.
   */
  @Override
  public final Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IPortCandidate forCandidate) {
    // Mirrors the source query for targets: if two providers return two and three candidates, the
    // result holds five, the first provider's two first.
    ArrayList<IPortCandidate> list = new ArrayList<>();
    for (IPortCandidateProvider provider : providers) {
      CollectionExtensions.addAll(list, provider.getTargetPortCandidates(context, forCandidate));
    }
    return list;
  }

  /**
   * Returns all source port candidates for the given edge by asking all providers of the current instance and
   * collecting the returned port candidates.
   * @param context The context to use for answering the query.
   * @param forEdge An existing edge whose source is to be re-wired.
   * @return All source port candidates for the given edge.
   */
  @Override
  public final Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IEdge forEdge) {
    // Every provider is asked about the same edge, so one provider's empty answer does not hide
    // candidates from the others.
    ArrayList<IPortCandidate> list = new ArrayList<>();
    for (IPortCandidateProvider provider : providers) {
      CollectionExtensions.addAll(list, provider.getSourcePortCandidates(context, forEdge));
    }
    return list;
  }

  /**
   * Returns all target port candidates for the given edge by asking all providers of the current instance and
   * collecting the returned port candidates.
   * @param context The context to use for answering the query.
   * @param forEdge An existing edge whose target is to be re-wired.
   * @return A collection of target port candidates.
   */
  @Override
  public final Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IEdge forEdge) {
    // Same collection order as the source query for this edge, with each provider's target
    // candidates in turn.
    ArrayList<IPortCandidate> list = new ArrayList<>();
    for (IPortCandidateProvider provider : providers) {
      CollectionExtensions.addAll(list, provider.getTargetPortCandidates(context, forEdge));
    }
    return list;
  }

  /**
   * Returns all source port candidates by asking all providers of the current instance and
   * collecting the returned port candidates.
   * @param context The context to use for answering the query.
   * @return A collection of source port candidates.
   */
  @Override
  public final Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context) {
    // Queries without an edge or candidate, concatenated in provider order.
    ArrayList<IPortCandidate> list = new ArrayList<>();
    for (IPortCandidateProvider provider : providers) {
      CollectionExtensions.addAll(list, provider.getSourcePortCandidates(context));
    }
    return list;
  }

  /**
   * Returns all target port candidates by asking all providers of the current instance and
   * collecting the returned port candidates.
   * @param context The context to use for answering the query.
   * @return A collection of target port candidates.
   */
  @Override
  public final Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context) {
    ArrayList<IPortCandidate> list = new ArrayList<>();
    // Concatenates the providers' target answers in the order the providers are iterated.
    for (IPortCandidateProvider provider : providers) {
      CollectionExtensions.addAll(list, provider.getTargetPortCandidates(context));
    }
    return list;
  }
}
