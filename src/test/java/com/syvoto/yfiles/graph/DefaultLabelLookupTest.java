package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.syvoto.yfiles.drawing.IHitTestable;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class DefaultLabelLookupTest {
  @Test
  void aLabelWithoutStyleHasNoHitTestable() {
    // every method of this label answers null, so it has no style
    ILabel label = (ILabel) Proxy.newProxyInstance(ILabel.class.getClassLoader(), new Class<?>[] {ILabel.class},
        (proxy, method, args) -> null);
    assertNull(new DefaultLabelLookup().lookup(label, IHitTestable.class));
  }
}
