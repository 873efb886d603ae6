/*
 * Holds a port's style and location parameter for a folding state. The public setters never write
 * the fields themselves; they hand the new value to the abstract apply hooks. The fields change
 * only through the final package-private assign methods, so a setter updates what the getters
 * return only if the subclass's apply hook calls the matching assign method. The package-private
 * constructor limits subclasses to this package.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;

public abstract class FoldingPortState {
   private IPortStyle style;
   private IPortLocationModelParameter locationParameter;

   FoldingPortState(IPortStyle style, IPortLocationModelParameter locationParameter) {
      this.style = style;
      this.locationParameter = locationParameter;
   }

   public IPortStyle getStyle() {
      return this.style;
   }

   /**
    * Delegates to applyStyle, so the value that getStyle returns depends on whether the subclass
    * stores the new style through assignStyle.
    */
   public void setStyle(IPortStyle iPortStyle) {
      this.applyStyle(iPortStyle);
   }

   /**
    * Writes the field directly, bypassing applyStyle. This is the only path that changes the
    * stored style after construction.
    */
   final void assignStyle(IPortStyle style) {
      this.style = style;
   }

   abstract void applyStyle(IPortStyle style);

   public IPortLocationModelParameter getLocationParameter() {
      return this.locationParameter;
   }

   public void setLocationParameter(IPortLocationModelParameter locationParameter) {
      this.applyLocationParameter(locationParameter);
   }

   final void assignLocationParameter(IPortLocationModelParameter locationParameter) {
      this.locationParameter = locationParameter;
   }

   abstract void applyLocationParameter(IPortLocationModelParameter locationParameter);

   public abstract Object getTag();

   public abstract void setTag(Object tag);

   public abstract IPort asPort();
}
