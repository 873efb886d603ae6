/*
 * The sequence constraint factory of HierarchicLayout: the newer names of the constraints hand on
 * to the sequence constraints of the older layouter, whose memento is the constraint graph.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * Records sequence constraints through the factory of the older layouter.
 */
class SequenceConstraintFactory implements ISequenceConstraintFactory {
  private final com.syvoto.yfiles.layout.hierarchic.incremental.ISequenceConstraintFactory factory;

  SequenceConstraintFactory(com.syvoto.yfiles.layout.hierarchic.incremental.ISequenceConstraintFactory factory) {
    this.factory = factory;
  }

  @Override
  public Object getMemento() {
    return factory.getMemento();
  }

  @Override
  public void dispose() {
    factory.dispose();
  }

  @Override
  public void addPlaceBeforeConstraint(Object reference, Object node) {
    factory.addPlaceNodeBeforeConstraint(reference, node);
  }

  @Override
  public void addPlaceAfterConstraint(Object reference, Object node) {
    factory.addPlaceNodeAfterConstraint(reference, node);
  }

  @Override
  public void addPlaceAtHeadConstraint(Object node) {
    factory.addPlaceNodeAtHeadConstraint(node);
  }

  @Override
  public void addPlaceAtTailConstraint(Object node) {
    factory.addPlaceNodeAtTailConstraint(node);
  }
}
