/*
 * Fixed label for the label model tests: only its owner's layout and its preferred size carry
 * data. Text is the constant "label", and style, parameter, layout, lookup and tag answer null or
 * do nothing.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;

/** A label of preferred size 40 x 20 on a 200 x 100 node at the origin, for the label model tests. */
final class StubLabel implements ILabel {
  /**
   * One owner is made per label and returned on each call, so repeated calls to getOwner see the
   * same layout object.
   */
  private final INode owner = new Node();
  public ILabeledItem getOwner() { return owner; }
  public String getText() { return "label"; }
  public ILabelStyle getStyle() { return null; }
  public ILabelModelParameter getLabelModelParameter() { return null; }
  public SizeD getPreferredSize() { return new SizeD(40, 20); }
  public IOrientedRectangle getLayout() { return null; }
  public <T> T lookup(Class<T> type) { return null; }
  public Object getTag() { return null; }
  public void setTag(Object value) { }

  /**
   * Owner node with a MutableRectangle layout; its ports and labels are null, so a model that
   * walks them throws NullPointerException.
   */
  private static final class Node implements INode {
    private final IRectangle layout = new MutableRectangle(0, 0, 200, 100);
    public IRectangle getLayout() { return layout; }
    public INodeStyle getStyle() { return null; }
    public IListEnumerable<IPort> getPorts() { return null; }
    public IListEnumerable<ILabel> getLabels() { return null; }
    public <T> T lookup(Class<T> type) { return null; }
    public Object getTag() { return null; }
    public void setTag(Object value) { }
  }
}
