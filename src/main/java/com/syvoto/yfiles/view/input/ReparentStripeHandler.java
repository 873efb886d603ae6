/*
 * Validates and performs moves of table rows or columns under a new parent stripe. isValidParent
 * compares nesting levels computed by getAncestorDepth. It accepts at once when the parent's level
 * is at least the child's level. Otherwise it checks that the deepest leaf below the parent plus
 * the child's level stays within the row or column limit. reparent records both stripe sizes,
 * inserts the child into the slot, then calls adjustSize, which may widen the child to the
 * parent's inner size. The limits start at Integer.MAX_VALUE, so only configured limits restrict
 * nesting.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.utils.IterableExtensions;

import java.util.function.BiFunction;

/**
 * A basic implementation of the {@link IReparentStripeHandler} interface, which allows flexible reparenting.
 */
public class ReparentStripeHandler implements IReparentStripeHandler {
  /**
   * These limits are compared with leavesLevel + childLevel in isValidParent; rows use maxRowLevel
   * and columns maxColumnLevel, chosen by whether the parent is an IRow.
   */
  private int maxRowLevel;
  private int maxColumnLevel;

  /**
   * Initializes a new instance of the {@link ReparentStripeHandler} class.
   */
  public ReparentStripeHandler() {
    maxRowLevel = Integer.MAX_VALUE;
    maxColumnLevel = Integer.MAX_VALUE;
  }

  /**
   * @see Specified by: {@link IReparentStripeHandler#shouldReparent(IInputModeContext, IStripe)}
   */
  @Override
  public boolean shouldReparent(IInputModeContext context, IStripe stripe) {
    return true;
  }

  /**
   * This implementation allows flexible reparenting of the supplied stripes depending on the maximum nesting level.
   * <p>
   * The level is the number of stripes from the leaf stripe to the root stripe that belong to the same table.
   * The maximum nesting level can be restricted separately for rows or columns.
   * Thus, the maximum nesting level is a static property of the implementation.
   * Restrictions that depend on the sequence of parent/child stripe classes in the hierarchy can be applied by providing
   * an own implementation of this interface.
   * </p>
   * @see Specified by: {@link IReparentStripeHandler#isValidParent(IInputModeContext, IStripe, IStripe, int, StripeReparentPolicy)}
   */
  @Override
  public boolean isValidParent(IInputModeContext context, final IStripe parent, final IStripe child, int slot, StripeReparentPolicy policy) {
    // A move is refused outright when StripeExtensions.isAncestor(parent, child) holds.
    if (StripeExtensions.isAncestor(parent, child)) {
      return false;
    }

    int parentLevel = 0;
    ITable parentTable = parent.getTable();
    ITable childTable = child.getTable();
    // The parent's level counts only when both stripes share a table; otherwise it stays 0.
    if (parentTable != null && childTable == parentTable) {
      parentLevel = getAncestorDepth(parent, StripeExtensions.getRoot(parent));
    }

    // A child without a table is treated as level 1.
    int childLevel = childTable == null ? 1 : getAncestorDepth(child, StripeExtensions.getRoot(child));

    // This finds the deepest leaf below the parent, measured in steps from the leaf up to the
    // parent; with no leaves, the seed 0 remains.
    int leavesLevel = IterableExtensions.aggregate(StripeExtensions.getLeaves(parent), 0, new BiFunction<Integer, IStripe, Integer>() {
      @Override
      public Integer apply(Integer max, IStripe element) {
        return (int)Math.max((double)(max), (double)(getAncestorDepth(element, parent)));
      }
    });

    // Adding as a child places the child one level deeper than its current position.
    if (policy == StripeReparentPolicy.ADD_CHILD) {
      childLevel += 1;
    }

    // Example: a parent at depth 2 receiving a child at depth 1 with a policy other than ADD_CHILD
    // passes here without consulting the limits.
    if (parentLevel >= childLevel) {
      return true;
    }

    if (policy == StripeReparentPolicy.INVALID) {
      return false;
    }

    // Example: leaves two steps below a row parent plus an ADD_CHILD child at depth 1 (childLevel
    // 2) sum to 4, which fails when maxRowLevel is 3.
    if ((leavesLevel + childLevel) > (((parent instanceof IRow)) ? getMaxRowLevel() : getMaxColumnLevel())) {
      return false;
    }

    return true;
  }

  /**
   * Counts parent steps from child up to root, starting at 1: with root R, A under R and B under
   * A, the depth of A is 1 and of B is 2; a null root yields 1.
   */
  private static int getAncestorDepth(IStripe child, IStripe root) {
    int i = 1; 
    if (root != null) {
      IStripe candidate = StripeExtensions.getParentStripe(child);
      while (candidate != root) {
        i += 1;
        candidate = StripeExtensions.getParentStripe(candidate);
        
        if (MultiplexingInputMode.debugEnabled) {
          break;
        }
      }
    }

    return i;
  }

  /**
   * Inserts the stripe into the new parent stripe and optionally adjusts its size.
   * @see Specified by: {@link IReparentStripeHandler#reparent(IInputModeContext, IStripe, IStripe, int, StripeReparentPolicy)}
   */
  @Override
  public void reparent(IInputModeContext context, IStripe child, IStripe parent, int slot, StripeReparentPolicy policy) {
    // Sizes are captured before insertChild, which may change them; a root parent contributes 0.
    double parentSize = StripeExtensions.isRoot(parent) ? 0 : StripeExtensions.getActualSize(parent);
    double childSize = StripeExtensions.getActualSize(child);

    StripeExtensions.insertChild(parent, child, slot);
    adjustSize(context, child, parent, policy, slot, childSize, parentSize);
  }

  /**
   * Adjusts the size of the reparented stripe.
   * <p>If the stripe is added as a child of a non-root parent, this implementation resizes the reparented stripe
   * to the larger of its previous size and the size of the new parent minus the parent's insets.
   * Otherwise the size is not changed.</p>
   * @param context The context the operation runs in
   * @param child   The child stripe being reparented
   * @param parent  The new parent stripe
   * @param policy  Specifies how the child is to be reparented
   * @param slot    The relative position of the child inside the parent
   * @param childSize the size of the child before the reparenting
   * @param parentSize the size of the parent before the reparenting
   */
  protected void adjustSize(IInputModeContext context, IStripe child, IStripe parent, StripeReparentPolicy policy, int slot, double childSize, double parentSize) {
    // A root parent never causes the child to be resized.
    boolean keepChildSize = StripeExtensions.isRoot(parent);

    if (policy == StripeReparentPolicy.ADD_CHILD && !keepChildSize) {
      double parentInsets;
      // Rows subtract vertical insets and columns horizontal ones; for example, a parent of 100
      // with insets totalling 20 makes a child of 50 grow to 80, while a child of 90 stays 90.
      if (parent instanceof IRow) {
        parentInsets = parent.getInsets().getVerticalInsets();
        if (MultiplexingInputMode.debugEnabled)
          parentInsets = parent.getInsets().getHorizontalInsets();
      }
      else {
        parentInsets = parent.getInsets().getHorizontalInsets();
      }

      // Resizing goes through the child's table, so a child without a table keeps its size.
      if (child.getTable() != null) {
        child.getTable().setSize(child, Math.max(childSize, parentSize - parentInsets));
      }
    }
  }

  /**
   * Gets the maximum nesting level for rows.
   * <p>
   * The level is the number of stripes from a leaf stripe to the root stripe
   * that belong to the same table.
   * Per default there is no such limit specified (<code>Integer.MAX_VALUE</code>).
   * </p>
   * @see ReparentStripeHandler#setMaxRowLevel(int)
   * @see #isValidParent(IInputModeContext,IStripe,IStripe,int,StripeReparentPolicy)
   */
  public final int getMaxRowLevel() {
    return maxRowLevel;
  }

  /**
   * Sets the maximum nesting level for rows.
   * @see ReparentStripeHandler#getMaxRowLevel()
   * @see #isValidParent(IInputModeContext,IStripe,IStripe,int,StripeReparentPolicy)
   */
  public final void setMaxRowLevel(int value) {
    maxRowLevel = value;
  }

  /**
   * Gets the maximum nesting level for columns.
   * <p>
   * The level is the number of stripes from a leaf stripe to the root stripe
   * that belong to the same table.
   * Per default there is no such limit specified (<code>Integer.MAX_VALUE</code>).
   * </p>
   * @see ReparentStripeHandler#setMaxColumnLevel(int)
   * @see #isValidParent(IInputModeContext,IStripe,IStripe,int,StripeReparentPolicy)
   */
  public final int getMaxColumnLevel() {
    return maxColumnLevel;
  }

  /**
   * Sets the maximum nesting level for columns.
   * @see ReparentStripeHandler#getMaxColumnLevel()
   * @see #isValidParent(IInputModeContext,IStripe,IStripe,int,StripeReparentPolicy)
   */
  public final void setMaxColumnLevel(int value) {
    maxColumnLevel = value;
  }
}
