package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * An input mode that runs several child input modes side by side, ordered by their priority. Each
 * child gets a {@link ConcurrencyController}; an exclusive child that obtains the mutex
 * deactivates the other exclusive children until it releases the mutex.
 */
public class MultiplexingInputMode implements IInputMode {
  /**
   * Switches of alternative control flow paths of the classes of this package.
   */
  static boolean alternativeFlow;
  static boolean fallThrough;
  static boolean debugEnabled;
  static boolean flowGuard;
  static boolean controlFlag;
  static boolean stopAfterFirst;
  static boolean exitLoop;
  static boolean breakLoops;
  static boolean guardFlag;
  static boolean earlyExit;

  private final List<IInputMode> modes = new ArrayList<IInputMode>();
  private final List<ConcurrencyController> controllers = new ArrayList<ConcurrencyController>();
  private IInputModeContext inputModeContext;
  private ConcurrencyController controller;
  private IInputMode mutexOwner;
  private int priority;

  private final IEventHandler<IEventArgs> activeChangedHandler = new IEventHandler<IEventArgs>() {
    @Override
    public void onEvent(Object source, IEventArgs args) {
      updateChildren();
    }
  };

  /**
   * Adds the child input mode in the order of its priority; a mode of equal priority goes after
   * those already added.
   */
  public void add(IInputMode mode) {
    int index = 0;
    while (index < modes.size() && modes.get(index).getPriority() <= mode.getPriority()) {
      index++;
    }
    ConcurrencyController childController = new ConcurrencyController(mode, this);
    modes.add(index, mode);
    controllers.add(index, childController);
    if (inputModeContext != null) {
      mode.install(createChildContext(), childController);
      childController.setEnabled(true);
    }
  }

  /**
   * Removes the child input mode, uninstalling it if this mode is installed.
   */
  public void remove(IInputMode mode) {
    int index = modes.indexOf(mode);
    if (index < 0) {
      return;
    }
    ConcurrencyController childController = controllers.get(index);
    if (mutexOwner == mode) {
      revokeMutex(mode);
    }
    if (inputModeContext != null) {
      childController.setEnabled(false);
      mode.uninstall(mode.getInputModeContext());
    }
    modes.remove(index);
    controllers.remove(index);
  }

  private IInputModeContext createChildContext() {
    return IInputModeContext.create(this, inputModeContext, ILookup.EMPTY);
  }

  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    this.inputModeContext = context;
    this.controller = controller;
    if (controller != null) {
      controller.addActiveChangedListener(activeChangedHandler);
    }
    for (int i = 0; i < modes.size(); i++) {
      modes.get(i).install(createChildContext(), controllers.get(i));
      controllers.get(i).setEnabled(true);
    }
  }

  @Override
  public void uninstall(IInputModeContext context) {
    for (int i = modes.size() - 1; i >= 0; i--) {
      controllers.get(i).setEnabled(false);
      modes.get(i).uninstall(modes.get(i).getInputModeContext());
    }
    mutexOwner = null;
    if (controller != null) {
      controller.removeActiveChangedListener(activeChangedHandler);
    }
    this.controller = null;
    this.inputModeContext = null;
  }

  @Override
  public void cancel() {
    for (IInputMode mode : new ArrayList<IInputMode>(modes)) {
      mode.cancel();
    }
  }

  /**
   * Asks all children to stop.
   * @return whether all of them stopped
   */
  @Override
  public boolean stop() {
    boolean stopped = true;
    for (IInputMode mode : new ArrayList<IInputMode>(modes)) {
      stopped &= mode.stop();
    }
    return stopped;
  }

  @Override
  public int getPriority() {
    return priority;
  }

  public void setPriority(int value) {
    if (priority != value) {
      priority = value;
      if (controller != null) {
        controller.onPriorityChanged();
      }
    }
  }

  @Override
  public IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  /**
   * Gets the child input mode that holds the mutex, or <code>null</code>.
   */
  public final IInputMode getMutexOwner() {
    return mutexOwner;
  }

  /**
   * Gives the mutex to the child: this mode requests the mutex from its own controller, and the
   * other exclusive children are deactivated.
   */
  final void grantMutex(IInputMode mode) {
    mutexOwner = mode;
    if (controller != null && controller.canRequestMutex()) {
      controller.requestMutex();
    }
    updateChildren();
  }

  /**
   * Takes the mutex back from the child and activates the other children again.
   */
  final void revokeMutex(IInputMode mode) {
    if (mutexOwner != mode) {
      return;
    }
    mutexOwner = null;
    if (controller != null && controller.hasMutex()) {
      controller.releaseMutex();
    }
    updateChildren();
  }

  /**
   * Tells whether the children may be active: only while this mode is active itself.
   */
  final boolean isChildActivationAllowed() {
    return controller == null || controller.isActive();
  }

  private void updateChildren() {
    for (ConcurrencyController childController : new ArrayList<ConcurrencyController>(controllers)) {
      childController.updateActive();
    }
  }
}
