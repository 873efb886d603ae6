/*
 * Lets an object be locked against change. freeze runs the subclass hook freezeCore and then sets
 * the flag, after which checkMutability throws IllegalStateException. clone hands back a frozen
 * instance unchanged and shallow-copies an unfrozen one.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Base class that supports changing the mutability of an object via <see cref="Freeze()"/>.
 *
 * A <see cref="Freezable"/> can be in two states:
 * when unfrozen ({@link #isFrozen()} returns <code>false</code>) it will allow changes to its properties.
 * When the <see cref="Freezable"/> is frozen via <see cref="Freeze()"/> it cannot be modified anymore.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
class Freezable implements ICloneable, Cloneable {
  private boolean isFrozen;

  /**
   * Gets whether this <see cref="Freezable"/> is frozen.
   */
  public boolean isFrozen() {
    return isFrozen;
  }

  private void setFrozen(boolean value) {
    isFrozen = value;
  }

  /**
   * Freezes this <see cref="Freezable"/>.
   */
  public final void freeze() {
    if (!isFrozen()) {
      // freezeCore runs before the flag is set, so a subclass can still change its state there
      // without failing checkMutability.
      freezeCore();
      setFrozen(true);
    }
  }

  /**
   * Checks if this instance can be modified.
   */
  final void checkMutability() {
    if (isFrozen()) {
      throw new IllegalStateException();
    }
  }

  protected void freezeCore() {
  }

  @Override
  public Freezable clone() {
    if (isFrozen()) {
      // A frozen instance cannot change, so it is shared instead of copied.
      return this;
    }
    try {
      return (Freezable) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
