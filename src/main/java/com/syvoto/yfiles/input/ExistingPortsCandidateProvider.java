/*
 * Offers the ports an owner already has as port candidates. Every source and target query ends in
 * createList, whatever candidate, edge or context it receives. createList builds a new list from
 * the owner's current ports, with one candidate per port made by the overridable createCandidate.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the default implementation for port candidate providers that
 * encapsulates the explicit port arrays of this <seealso cref="IPortOwner"/>.
 * @see IPortOwner#getPorts
 */
public class ExistingPortsCandidateProvider implements IPortCandidateProvider {
   /**
    * Ports are read from this owner on every query, so ports added or removed since the last call
    * appear in the next result.
    */
   protected final IPortOwner portOwner;

   public ExistingPortsCandidateProvider(IPortOwner portOwner) {
      this.portOwner = portOwner;
   }

   @Override
   public Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IPortCandidate forCandidate) {
      // forCandidate does not narrow the result; the same list of all ports comes back as for
      // every other query.
      return this.createList(context);
   }

   /**
    * Returns a new list on each call, so callers may change it without affecting later results;
    * context is unused, and an owner without ports yields an empty list.
    */
   protected List<IPortCandidate> createList(IInputModeContext context) {
      boolean z = AbstractInputMode.alternativeFlow;
      List list = new ArrayList();

      for (IPort port : this.portOwner.getPorts()) {
         if (z) {
            return list;
         }

         list.add(this.createCandidate(port));
         if (z) {
            break;
         }
      }

      return list;
   }

   /**
    * Override point for subclasses that need a different candidate object per port.
    */
   protected DefaultPortCandidate createCandidate(IPort port) {
      return new DefaultPortCandidate(port);
   }

   @Override
   public Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IPortCandidate forCandidate) {
      return this.createList(context);
   }

   @Override
   public Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IEdge edge) {
      return this.createList(context);
   }

   @Override
   public Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IEdge edge) {
      return this.createList(context);
   }

   @Override
   public Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context) {
      return this.createList(context);
   }

   @Override
   public Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context) {
      return this.createList(context);
   }
}
