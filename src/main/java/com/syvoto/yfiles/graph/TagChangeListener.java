package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.support.ITagOwner;

/**
 * Delegate that allows to register for {@code TagChanged} event.
 */
public interface TagChangeListener
{
  /**
   * The {@code TagChanged} event of the {@code ITagOwner}.
   * @param owner The source of the {@code TagChanged} event.
   * @param oldTag This parameter contains the old tag of the {@code ITagOwner}.
   * @param newTag This parameter contains the new tag of the {@code ITagOwner}.
   */
  void onTagChanged(ITagOwner owner, Object oldTag, Object newTag);

  @Internal
  static final class Delegate extends AbstractDelegate<Delegate, TagChangeListener> implements TagChangeListener {

    /**
     * {@inheritDoc}
     */
    public Delegate(Object target, Object method, TagChangeListener handler) {
      super(target, method, handler);
    }

    /**
     * Used by createDelegateImpl to build one delegate that combines several.
     */
    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TagChangeListener[] createHandlerArray(int size) {
      // Supplies the typed array the base class needs to hold its handlers.
      return new TagChangeListener[size];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void onTagChanged(ITagOwner owner,Object oldTag,Object newTag) {
      dynamicInvoke(owner,oldTag,newTag);
    }

    @Override
    protected Object dynamicInvokeImpl(TagChangeListener listener, Object[] args) {
      // The arguments arrive in the order onTagChanged passed them: owner, old tag, new tag. The
      // listener returns nothing, so null is returned.
      listener.onTagChanged( (ITagOwner) args[0], args[1],args[2]);
      return null;
    }


    @Internal
    public static Delegate create(TagChangeListener handler) {
      Delegate result;
      // A plain handler is wrapped with itself as the target. A handler that is already a Delegate
      // is returned unchanged, and null yields null.
      if (!(handler instanceof Delegate) && null != handler) {
        result = new Delegate(handler, null, handler);
      } else
        result = (Delegate) handler;
      return result;
    }
  }
}
