package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

/**
 * Specifies abstractions of methods that provide
 * certain functions for instances of {@link com.syvoto.yfiles.graph.styles.IPortStyle}
 * on behalf of the implementation instance.
 */
public interface IPortStyleRenderer
{
  /**
   * Returns an {@link com.syvoto.yfiles.view.IVisualCreator} that is capable of rendering the given
   * port with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IVisualCreator getVisualCreator(IPort port, IPortStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.view.IBoundsProvider} that is capable of determining the
   * bounds of a given port with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IBoundsProvider getBoundsProvider(IPort port, IPortStyle style);

  /**
   * Returns a {@link com.syvoto.yfiles.view.IVisibilityTestable} that is capable of determining a
   * given port's visibility.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IVisibilityTestable getVisibilityTestable(IPort port, IPortStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.view.input.IHitTestable} that is capable of determining
   * whether a given port is hit.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IHitTestable getHitTestable(IPort port, IPortStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.view.input.IMarqueeTestable} that is capable of determining
   * whether a given port lies in a marquee box.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IMarqueeTestable getMarqueeTestable(IPort port, IPortStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.graph.ILookup} implementation that can be queried for several
   * auxiliary objects that might be able to handle various tasks for the given port with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  ILookup getContext(IPort port, IPortStyle style);
}
