/*
 * Builds a four-element hierarchy and fills a TreeNodeMap with one Data object per element. It
 * then runs the TreeAlgo helpers over those data objects. Element supplies the parent and child
 * links, and each Data object's name comes from its node. The map must be populated through a
 * factory before getRoot, get or the algorithms are used.
 */
package com.syvoto.yfiles.layout.orthogonal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.YList;

import org.junit.jupiter.api.Test;

class TreeNodeMapTest {

  /**
   * This is a minimal hierarchy element. Constructing it with a parent appends it to that parent's
   * children, so creation order fixes child order.
   */
  private static final class Element implements HierarchyElement {
    final String name;
    final Element parent;
    final YList children = new YList();

    Element(String name, Element parent) {
      this.name = name;
      this.parent = parent;
      if (parent != null) {
        parent.children.add(this);
      }
    }

    public TreeNode getParent() {
      return parent;
    }

    public ICursor getChildCursor() {
      // Each call returns a fresh cursor, as getChildren does.
      return children.cursor();
    }

    public ICursor getChildren() {
      return children.cursor();
    }

    public int getDepth() {
      // The depth is found by walking up the parent links, so the root has depth 0.
      return parent == null ? 0 : parent.getDepth() + 1;
    }

    public boolean isLeaf() {
      return children.isEmpty();
    }

    public boolean isRoot() {
      return parent == null;
    }
  }

  private static final class Data extends TreeNodeData implements TreeNodeBinding {
    public void setNode(HierarchyNode node) {
      // The cast picks the setNode overload that takes a HierarchyElement. Without it, the call
      // would resolve to this method again.
      setNode((HierarchyElement) node);
    }

    public String toString() {
      // The name printed is that of the element this data object is bound to.
      return ((Element) node).name;
    }
  }

  /**
   * root has the children x and y, x has the child z.
   */
  @Test
  void populatedMapIsWalkedThroughItsDataObjects() {
    final Element root = new Element("r", null);
    Element x = new Element("x", root);
    Element y = new Element("y", root);
    Element z = new Element("z", x);
    // The hierarchy is given only its root; the rest is reached through child cursors.
    TreeNodeMap map = new TreeNodeMap(new NodeHierarchy() {
      public HierarchyNode getRoot() {
        return root;
      }
    });
    // The factory makes a new data object for each element that the map visits.
    map.populate(new TreeNodeDataFactory() {
      public Object create() {
        return new Data();
      }
    });

    TreeNode top = map.getRoot();
    // The map's root is the data object it keeps for the root element.
    assertSame(map.get(root), top);
    // "rxzy" is a preorder walk: x's subtree comes before its sibling y.
    assertEquals("rxzy", TreeAlgo.printTree(map));
    assertSame(map.get(y), TreeAlgo.findFirstLeaf(top));
    TreeNode zData = (TreeNode) map.get(z);
    // Because x is an ancestor of z, their lowest common ancestor is x itself.
    assertSame(map.get(x), TreeAlgo.lowestCommonAncestor(zData, (TreeNode) map.get(x)));
  }
}
