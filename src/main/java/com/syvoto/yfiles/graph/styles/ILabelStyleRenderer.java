package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

/**
 * Obtains the user interface components and size for a given {@link ILabel} with a certain
 * {@link ILabelStyle}.
 */
public interface ILabelStyleRenderer
{
  /**
   * Gets the preferred size of the given label.
   * @param label The item for which to obtain the preferred size.
   * @param style The style instance to use.
   * @return The preferred size.
   */
  SizeD getPreferredSize(ILabel label, ILabelStyle style);
  
  /**
   * Returns an {@link com.syvoto.yfiles.view.IVisualCreator} that is capable of rendering the given
   * label with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IVisualCreator getVisualCreator(ILabel label, ILabelStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.view.IBoundsProvider} that is capable of determining the
   * bounds of a given label with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IBoundsProvider getBoundsProvider(ILabel label, ILabelStyle style);

  /**
   * Returns a {@link com.syvoto.yfiles.view.IVisibilityTestable} that is capable of determining a
   * given label's visibility.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IVisibilityTestable getVisibilityTestable(ILabel label, ILabelStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.view.input.IHitTestable} that is capable of determining
   * whether a given label is hit.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IHitTestable getHitTestable(ILabel label, ILabelStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.view.input.IMarqueeTestable} that is capable of determining
   * whether a given label lies in a marquee box.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IMarqueeTestable getMarqueeTestable(ILabel label, ILabelStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.graph.ILookup} implementation that can be queried for several
   * auxiliary objects that might be able to handle various tasks for the given label with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  ILookup getContext(ILabel label, ILabelStyle style);

}
