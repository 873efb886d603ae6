/*
 * Connects JavaFX key events on the canvas to two dispatch paths. In the first, each event
 * recognizer has a list of handlers, and every pressed, released and typed event is tested against
 * the recognizers. In the second, gesture and command registrations become InputBinding and
 * CommandBinding entries on the canvas. Registrations live in this mode's own maps and lists and
 * survive uninstalling; install turns them into canvas bindings and records what it added, so
 * uninstall removes exactly those. Changes made while installed either bind at once or go through
 * refreshBindings, which reinstalls with the same context.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.AbstractStruct;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerator;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.Func2;
import com.syvoto.util.IterableExtensions;
import com.syvoto.util.MapExtensions;
import com.syvoto.util.MethodId;
import com.syvoto.util.ObjectReference;
import com.syvoto.yfiles.support.FxWeakReference;
import com.syvoto.yfiles.support.KeyEventArgs;
import com.syvoto.yfiles.system.CanExecuteRoutedEventArgs;
import com.syvoto.yfiles.system.CanExecuteRoutedEventHandler;
import com.syvoto.yfiles.system.Command;
import com.syvoto.yfiles.system.CommandBinding;
import com.syvoto.yfiles.system.CommandManager;
import com.syvoto.yfiles.system.ExecutedRoutedEventArgs;
import com.syvoto.yfiles.system.ExecutedRoutedEventHandler;
import com.syvoto.yfiles.system.ICommand;
import com.syvoto.yfiles.system.InputBinding;
import com.syvoto.yfiles.system.InputGesture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.input.KeyEvent;

/** 
 An IInputMode implementation that handles key events and notifies IEventRecognizer instances about these events.
 */
public class KeyboardInputMode extends AbstractConcurrentInputMode {
  
  /**
   * Recognizer to handler list, read on every key event by handleEvent. A recognizer key exists
   * only while its list is non-empty, unless the list is emptied by other means.
   */
  private final Map<IEventRecognizer, List<EventHandler<EventArgs>>> recognizerHandlers = new HashMap<IEventRecognizer, List<EventHandler<EventArgs>>>();
  
  /**
   * Gesture registrations, kept across install and uninstall. Each install builds fresh
   * InputBinding objects from these wrappers, but the wrapper objects themselves are reused.
   */
  private final Map<InputGesture, List<InputBindingCommandWrapper>> gestureBindings= new HashMap<InputGesture, List<InputBindingCommandWrapper>>();
  /**
   * The InputBinding objects this mode has put on the canvas since the last install, so uninstall
   * can remove exactly these and leave other bindings alone.
   */
  private final List<InputBinding> inputBindings = new ArrayList<InputBinding>();
  /**
   * The CommandBinding objects this mode has put on the canvas since the last install, kept for
   * the same reason as inputBindings.
   */
  private final List<CommandBinding> commandBindings = new ArrayList<CommandBinding>();
  /**
   * Registered commands, each with its CommandBinding and handler pairs. The list survives
   * uninstall and is replayed by install.
   */
  private final List<BindingCommandWrapper> commandWrappers = new ArrayList<BindingCommandWrapper>();

  
  public KeyboardInputMode() {
  }
  
  /**
   * This implementation installs the command bindings and input bindings that have been registered with this instance.
   * @param context the context to install into.
   */
  @Override
  public void install(IInputModeContext context) {
    // The base install runs first and uninstall calls the base last, so the base setup encloses
    // this mode's own bindings.
    super.install(context);
    keyEventHandler = createKeyHandler(this);
    // KeyEvent.ANY is used so one handler sees pressed, released and typed events;
    // createKeyHandler sorts them by type.
    getCanvas().addEventHandler(KeyEvent.ANY,keyEventHandler);
    for (Map.Entry<InputGesture,List<InputBindingCommandWrapper>> inputBindingCommandEntry : gestureBindings.entrySet()) {
      InputGesture key=inputBindingCommandEntry.getKey();
      for (InputBindingCommandWrapper bindCommand : inputBindingCommandEntry.getValue()) {
        // Wrappers may have been created or toggled while uninstalled, so their enabled flag is
        // synced with this mode before they are bound.
        bindCommand.updateEnabled(this.isEnabled());
        InputBinding inputBinding = new InputBinding(bindCommand, key);
        this.addInputBinding(inputBinding);
        inputBindings.add(inputBinding);
      }
    }

    for(BindingCommandWrapper wrapper : commandWrappers) {
      this.addCommandBinding(wrapper.commandBinding);
      commandBindings.add(wrapper.commandBinding);
      // Only Command instances carry their own input gestures, so only they also get key bindings
      // here; other ICommand types get just the command binding.
      if (wrapper.commandBinding.getCommand() instanceof Command) {
        Command cmd = (Command)wrapper.commandBinding.getCommand();
        for (InputGesture key : cmd.getInputGestures()) {
          InputBinding inputBinding = new InputBinding(wrapper.commandBinding.getCommand(), key);
          addInputBinding(inputBinding);
          inputBindings.add(inputBinding);
        }
      }
    } 
  }

  /**
   * This implementation removes the command bindings and input bindings for this instance.
   * @param context the specified context
   */
  @Override
  public void uninstall(IInputModeContext context) {
    // Removal goes by the recorded lists rather than by scanning the canvas, so bindings added by
    // others stay in place.
    for(CommandBinding binding : commandBindings) {
      getCanvas().getCommandBindings().remove(binding);
    }
    commandBindings.clear();
    for (InputBinding binding : inputBindings) {
      getCanvas().getInputBindings().remove(binding);
    }
    inputBindings.clear();
    // The null check makes a second uninstall, or one without a prior install, skip handler
    // removal.
    if(keyEventHandler != null) {
      getCanvas().removeEventHandler(KeyEvent.ANY, keyEventHandler);
      keyEventHandler = null;
    }
    super.uninstall(context);
  }

  /**
   Adds a {@link EventHandler} instance that is invoked
   when the specified {@link IEventRecognizer}
   indicates that an event has happened.
   
   @param recognizer The {@link IEventRecognizer}
   implementation used to trigger the notification.
   @param handler The {@link EventHandler }
   instance to invoke.
   */
  public void addHandler(IEventRecognizer recognizer, EventHandler<EventArgs> handler) {
    // Get-or-create: the first handler for a recognizer creates its list. Adding the same handler
    // twice appends it twice, and it then runs twice per matching event.
    ObjectReference<List<EventHandler<EventArgs>>> reference = new ObjectReference<List<EventHandler<EventArgs>>>();
    List<EventHandler<EventArgs>> list;
    if (!MapExtensions.tryGetValue(recognizerHandlers, recognizer, reference)) {
      reference.value=new ArrayList<EventHandler<EventArgs>>();
      recognizerHandlers.put(recognizer, reference.value);
    }
    list=reference.value;
    list.add(handler);
  }

  /**
   Removes an {@link EventHandler} instance that was invoked
   when the specified {@link IEventRecognizer}
   indicated that an event has happened.
   
   @param recognizer The given {@link IEventRecognizer}
   implementation that is to be removed.
   @param handler A given event handler to invoke if the given
   event has happened.
   * @see {@link KeyboardInputMode#addHandler(IEventRecognizer, EventHandler)}
   */
  public void removeHandler(IEventRecognizer recognizer, EventHandler<EventArgs> handler) {
    ObjectReference<List<EventHandler<EventArgs>>> reference = new ObjectReference<List<EventHandler<EventArgs>>>();
    if (MapExtensions.tryGetValue(recognizerHandlers, recognizer, reference)) {
      // List.remove drops only the first equal entry, so a handler added twice needs two removals.
      reference.value.remove(handler);
      if (reference.value.size() == 0) {
        recognizerHandlers.remove(recognizer);
      }
    }
    // Reinstalls all bindings when installed, although recognizer handlers are read directly from
    // the map by handleEvent.
    refreshBindings();
  }

  /**
   Adds an {@link EventHandler} instance that is invoked
   when the specified {@link InputGesture} occurs.
   
   @param gesture The {@link InputGesture} that is to be registered
   for the specified binding.
   @param handler The {@link EventHandler} instance to invoke.
   */
  public void addHandler(InputGesture gesture, EventHandler<EventArgs> handler) {
    // The handler is wrapped in a DelegatingCommand so it travels the same gesture path as
    // commands; removeHandler(InputGesture, EventHandler) finds it again by comparing the wrapped
    // handler by identity.
    addHandler(gesture, (ICommand)new DelegatingCommand(handler));
  }
  
  /**
   Adds a command binding for the given {@link ICommand}.
   
   @param command The {@link ICommand} implementation
   to execute.
   @param executedHandler An (optional) handler for <see cref="E:com.syvoto.yfiles.system.CommandBinding.Executed"/>.
   @param canExcuteHandler An (optional) handler for <see cref="E:com.syvoto.yfiles.system.CommandBinding.CanExecute"/>.
   */
  public void addCommand(ICommand command, ExecutedRoutedEventHandler executedHandler, CanExecuteRoutedEventHandler canExcuteHandler) {
    // Repeated calls for the same command instance share one wrapper and one CommandBinding and
    // only stack another handler pair. For example, two calls with (e1, c1) and (e2, c2) give one
    // binding whose wrapper consults (e2, c2) first.
    BindingCommandWrapper wrapper = findWrapper(command);
    if(wrapper == null) {
      wrapper = new BindingCommandWrapper(command, this);
      // The binding's routed handlers do not call the caller's handlers directly but go through
      // the wrapper, so handler pairs can be added and removed later without replacing the
      // binding.
      CommandBinding commandBinding = new CommandBinding(command,
          createExecutedHandler(wrapper,executedMethodId),
          createCanExecuteHandler(wrapper,canExecuteMethodId)
      );
      wrapper.commandBinding = commandBinding;
      this.commandWrappers.add(wrapper);
      // When not installed, only the wrapper is stored, and the next install creates the canvas
      // bindings from commandWrappers.
      if(this.isInstalled()) {
        addCommandBinding(commandBinding);
        if (command instanceof Command) {
          Command cmd = (Command)command;
          for (InputGesture key : cmd.getInputGestures()) {
            InputBinding inputBinding = new InputBinding(command, key);
            addInputBinding(inputBinding);
            inputBindings.add(inputBinding);
          }
        }
        this.commandBindings.add(commandBinding);
      }
    }
    wrapper.addHandlers(executedHandler, canExcuteHandler);
  }

  /**
   * Identity tokens paired with the wrapper in the Delegate objects. The handlers below compare
   * them with ==, so only these exact constants route to the wrapper; any other MethodId throws
   * IllegalArgumentException when invoked.
   */
  static final MethodId executedMethodId =
      MethodId.create("com.syvoto.yfiles.input.KeyboardInputMode.BindingCommandWrapper#Execute(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");
  static final MethodId canExecuteMethodId =
      MethodId.create("com.syvoto.yfiles.input.KeyboardInputMode.BindingCommandWrapper#CanExecute(java.lang.Object,com.syvoto.yfiles.system.CanExecuteRoutedEventArgs)");
  /**
   * Builds the executed handler for a CommandBinding. It forwards the routed sender and args
   * unchanged to the wrapper's execute2.
   */
  static ExecutedRoutedEventHandler.Delegate createExecutedHandler(final BindingCommandWrapper wrapper, final MethodId methodId) {
    return new ExecutedRoutedEventHandler.Delegate(wrapper,methodId,new ExecutedRoutedEventHandler() {
      @Override
      public void execute(Object sender, ExecutedRoutedEventArgs args) {
        if(methodId == KeyboardInputMode.executedMethodId) {
          wrapper.execute2(sender,args);
        } else throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Builds the can-execute counterpart, forwarding to canExecute2 under the same identity check of
   * the MethodId.
   */
  static CanExecuteRoutedEventHandler.Delegate createCanExecuteHandler(final BindingCommandWrapper wrapper, final MethodId methodId) {
    return new CanExecuteRoutedEventHandler.Delegate(wrapper,methodId,new CanExecuteRoutedEventHandler() {
      @Override
      public void canExecute(Object sender, CanExecuteRoutedEventArgs args) {
        if(methodId == canExecuteMethodId) {
          wrapper.canExecute2(sender,args);
        } else throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Matches by reference, not equals, on the command stored in each wrapper's CommandBinding. It
   * returns null when there is no match, which addCommand uses to decide whether to create a
   * wrapper.
   */
  private final BindingCommandWrapper findWrapper(final ICommand command) {
    return IterableExtensions.firstOrDefault(commandWrappers, new Func2<BindingCommandWrapper, Boolean>() {
      @Override
      public Boolean func(BindingCommandWrapper wrapper) {
        return wrapper.commandBinding.getCommand() == command;
      }
    });
  }

  public final void removeCommand(ICommand command) {
    // The loop breaks right after removing, because continuing to iterate the modified list would
    // fail. Only the first wrapper for the command is removed, together with all its handler
    // pairs.
    for(BindingCommandWrapper wrapper : commandWrappers) {
      if(wrapper.command == command) {
        commandWrappers.remove(wrapper);
        break;
      }
    }
    // Runs even when no wrapper matched; while installed it rebuilds the canvas bindings without
    // the removed command.
    refreshBindings();
  }

  public final void removeCommand(ICommand command, ExecutedRoutedEventHandler executedHandler, CanExecuteRoutedEventHandler canExcuteHandler) {
    BindingCommandWrapper wrapper = findWrapper(command);
    if (wrapper != null) {
      // Pairs are matched by HandlerStruct.equals, so passing the same two handler references
      // (nulls included) as in addCommand removes that pair.
      wrapper.removeHandlers(executedHandler, canExcuteHandler);
      // The binding stays until its last pair is gone. For example, after two addCommand calls,
      // one removal leaves one pair and the CommandBinding remains on the canvas.
      if (wrapper.handlers.size() == 0) {
        commandWrappers.remove(wrapper);
        refreshBindings();
      }
    }
  }

  /**
   Adds an {@link ICommand} instance that is invoked
   when the specified {@link InputGesture} occurs.
   
   @param gesture The {@link InputGesture} that is to be registered
   for the specified binding.
   @param command The {@link ICommand} instance to use to invoke.
   */
  public void addHandler(InputGesture gesture, ICommand command) {
    ObjectReference<List<InputBindingCommandWrapper>> reference = new ObjectReference<List<InputBindingCommandWrapper>>();
    List<InputBindingCommandWrapper> list;
    if (!MapExtensions.tryGetValue(gestureBindings, gesture, reference)) {
      reference.value=new ArrayList<InputBindingCommandWrapper>();
      gestureBindings.put(gesture, reference.value);
    }
		list=reference.value;
    // Each call creates a new wrapper, so registering the same command twice for one gesture gives
    // two wrappers and, when installed, two input bindings.
    InputBindingCommandWrapper bindCommand = new InputBindingCommandWrapper(command, this);
		list.add(bindCommand);

		// Bound at once only while installed; otherwise install binds it later from
		// gestureBindings.
		if (isInstalled()) {
			InputBinding inputBinding = new InputBinding(bindCommand, gesture);
			addInputBinding(inputBinding);
			inputBindings.add(inputBinding);
		}
  }

  private void addInputBinding(InputBinding binding) {
    // New bindings go to index 0, ahead of those already on the canvas. The most recently added
    // binding of this mode therefore comes first in the list.
    if(getCanvas().getInputBindings().size() == 0) {
      getCanvas().getInputBindings().add(binding);
    } else getCanvas().getInputBindings().add(0, binding);
  }
  
  private void addCommandBinding(CommandBinding binding) {
    // Same front insertion as addInputBinding, applied to the canvas command bindings.
    if(getCanvas().getCommandBindings().size() == 0) {
      getCanvas().getCommandBindings().add(binding);
    } else getCanvas().getCommandBindings().add(0, binding);
  }

  /**
   Removes an {@link ICommand} instance that was invoked
   when the specified {@link InputGesture} occurred.
   
   @param gesture The {@link InputGesture} that is to be unregistered
   for the specified binding.
   @param command The {@link ICommand} implementation
   to execute upon the specified event.
   * @see {@link KeyboardInputMode#addHandler(InputGesture, ICommand)}
   */
  public void removeHandler(InputGesture gesture, ICommand command) {
    ObjectReference<List<InputBindingCommandWrapper>> reference = new ObjectReference<List<InputBindingCommandWrapper>>();
    if (MapExtensions.tryGetValue(gestureBindings, gesture, reference)) {
      // The loop breaks after the first removal to avoid iterating the changed list. Matching is
      // by reference on the wrapped command, so only one registration of a duplicated command is
      // removed per call.
      for(InputBindingCommandWrapper wrapper : reference.value) {
        ICommand cmd = wrapper.command;
        if(cmd == command) {
          reference.value.remove(wrapper);
          break;
        }
      }
      // An emptied gesture is dropped from the map, so install creates no bindings for it.
      if(reference.value.size() == 0) {
        gestureBindings.remove(gesture);
      }
      // Refreshes only if the gesture was registered; an unknown gesture changes nothing.
      refreshBindings();
    }
  }

  private void refreshBindings() {
    // Reinstalling with the current context rebuilds every canvas binding from gestureBindings and
    // commandWrappers. It also detaches and reattaches the key handler. When not installed,
    // nothing happens, since install will read the updated collections later.
    if(this.isInstalled()) {
      IInputModeContext ctx = getInputModeContext();
      this.uninstall(ctx);
      this.install(ctx);
    }
  }

  /**
   Removes an {@link EventHandler} instance that was invoked
   when the specified {@link InputGesture}
   occurred.
   
   @param gesture The {@link InputGesture} that is to be unregistered
   for the specified handler.
   @param handler The {@link EventHandler} instance to remove.
   
   * @see {@link KeyboardInputMode#addHandler(InputGesture, EventHandler)}
   */
  public void removeHandler(InputGesture gesture, EventHandler<EventArgs> handler) {
    ObjectReference<List<InputBindingCommandWrapper>> reference = new ObjectReference<List<InputBindingCommandWrapper>>();
    if (MapExtensions.tryGetValue(gestureBindings, gesture, reference)) {
      for(InputBindingCommandWrapper wrapper : reference.value) {
        // Only DelegatingCommand wrappers can hold an EventHandler, so commands added through
        // addHandler(InputGesture, ICommand) are never matched here.
        boolean isWrapper = wrapper.command instanceof DelegatingCommand;
        if(isWrapper && ((DelegatingCommand)wrapper.command).handler == handler) {
          reference.value.remove(wrapper);
          break;
        }
      }
      if(reference.value.size() == 0) {
        gestureBindings.remove(gesture);
      }
      refreshBindings();
    }
  }

  /**
   * Static factory that captures the mode explicitly. All three event types end in handleEvent,
   * and other event types delivered under KeyEvent.ANY are ignored.
   */
  static javafx.event.EventHandler<KeyEvent> createKeyHandler(final KeyboardInputMode inputMode) {
    return new javafx.event.EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        if (event.getEventType() == KeyEvent.KEY_PRESSED) {
          inputMode.onKeyPressed(event);
        }
        if (event.getEventType() == KeyEvent.KEY_RELEASED) {
          inputMode.onKeyReleased(event);
        }
        if (event.getEventType() == KeyEvent.KEY_TYPED) {
          inputMode.onKeyTyped(event);
        }

      }
    };
  }

  /**
   * The key handler attached by install. It is null while uninstalled, which uninstall checks
   * before removing it.
   */
  private javafx.event.EventHandler<KeyEvent> keyEventHandler;

  private void onKeyReleased(KeyEvent event) {
    handleEvent(event);
  }

  private void onKeyTyped(KeyEvent event) {
    handleEvent(event);
  }

  private void onKeyPressed(KeyEvent event) {
    handleEvent(event);
  }

  /**
   Returns an enumerator over the registered event recognizers.
   
   @return An enumerator over the event recognizers.
   */
  public final Enumerator<IEventRecognizer> getRegisteredRecognizers() {
    // The enumerator is built on the map's key set, so it reflects the recognizers registered at
    // the time of the call.
    return CollectionExtensions.getEnumerator(recognizerHandlers.keySet());
  }

  /**
   Removes all registered handlers for the specific event recognizer.
   @param recognizer The {@link IEventRecognizer} instance for which the event
   handlers are to be cleared.
   */
  public void clearHandlers(IEventRecognizer recognizer) {
    // Unlike removeHandler, this does not call refreshBindings. The next key event simply no
    // longer finds the recognizer.
    recognizerHandlers.remove(recognizer);
  }

  /**
   Removes all registered handlers.
   */
  public void clearHandlers() {
    recognizerHandlers.clear();
  }

  /**
   Returns an enumerator over the registered event handlers for the specified event recognizer.
   
   @param recognizer The {@link IEventRecognizer} instance to retrieve the event
   handlers for.
   @return An enumerator over the event handlers.
   */
  public final Enumerator<EventHandler<EventArgs>> getHandlers(IEventRecognizer recognizer) {
    ObjectReference<List<EventHandler<EventArgs>>> reference = new ObjectReference<List<EventHandler<EventArgs>>>();
    if (MapExtensions.tryGetValue(recognizerHandlers, recognizer, reference)) {
      return CollectionExtensions.getEnumerator(reference.value);
    } else {
      // An unknown recognizer yields an enumerator over a new empty list instead of null.
      List<EventHandler<EventArgs>> emptyList = new ArrayList<EventHandler<EventArgs>>(0);
      return CollectionExtensions.getEnumerator(emptyList);
    }
  }
  
  @Override
  protected void onDisabled() {
    // Wrappers are switched off before the base class disables the mode. Each wrapper that changes
    // state fires its can-execute-changed listeners, and from then on its canExecute returns
    // false.
    for (Map.Entry<InputGesture,List<InputBindingCommandWrapper>> inputBindingCommandEntry : gestureBindings.entrySet()) {
      for (InputBindingCommandWrapper bindCommand : inputBindingCommandEntry.getValue()) {
        bindCommand.updateEnabled(false);
      }
    }
    super.onDisabled();
    // Command sources are asked to requery only when there is at least one gesture or command
    // registration that could be affected.
    if(gestureBindings.size() > 0 || commandWrappers.size() > 0) {
      CommandManager.invalidateRequerySuggested();
    }
  }

  @Override
  protected void onEnabled() {
    // This mirrors onDisabled in reverse order: the base class enables the mode first, then the
    // wrappers are switched back on.
    super.onEnabled();
    for (Map.Entry<InputGesture,List<InputBindingCommandWrapper>> inputBindingCommandEntry : gestureBindings.entrySet()) {
      for (InputBindingCommandWrapper bindCommand : inputBindingCommandEntry.getValue()) {
        bindCommand.updateEnabled(true);
      }
    }
    if(gestureBindings.size() > 0 || commandWrappers.size() > 0) {
      CommandManager.invalidateRequerySuggested();
    }
  }
  
  protected void handleEvent(KeyEvent event) {
    if (isEnabled()) {
      // Every recognizer that matches runs its handlers, so one event can trigger several lists.
      // Each handler receives this mode as sender and EventArgs.EMPTY.
      for (Map.Entry<IEventRecognizer, List<EventHandler<EventArgs>>> recognizerHandlerEntry : recognizerHandlers.entrySet()) {
        if (recognizerHandlerEntry.getKey().isRecognized(event.getSource(),new KeyEventArgs(event))) {
          // The event is consumed as soon as any recognizer matches, before the handlers run.
          event.consume();
          // The mutex is requested and released at once, before the handlers run; it is not held
          // while they execute.
          requestMutex();
          releaseMutex();
          for (EventHandler<EventArgs> handler : recognizerHandlerEntry.getValue()) {
            handler.onEvent(this, EventArgs.EMPTY);
          }
        }
      }
    }
  }

  /**
   * Gate used by InputBindingCommandWrapper.execute; it returns true only when the mode is both
   * installed and enabled. The argument is not read.
   */
  private boolean shouldExecuteBinding(InputBindingCommandWrapper command) {
    if(isInstalled() && isEnabled()) {
      requestMutex();
      releaseMutex();
      return true;
    }
    return false;
  }

  /**
   * Same gate for command bindings, used by BindingCommandWrapper.execute2.
   */
  private boolean shouldExecuteWrapper(BindingCommandWrapper command) {
    if(isInstalled() && isEnabled()) {
      requestMutex();
      releaseMutex();
      return true;
    }
    return false;
  }

  /**
   * Routes one CommandBinding's executed and can-execute events through a list of handler pairs.
   * The list is ordered newest first, so later registrations are consulted before earlier ones.
   */
  static class BindingCommandWrapper {
    public CommandBinding commandBinding;

    /**
     * A pair of routed handlers with value equality. This lets removeHandlers match a pair rebuilt
     * from the same two references.
     */
    public static final class HandlerStruct extends AbstractStruct<HandlerStruct> {
      public CanExecuteRoutedEventHandler canExecuteRoutedEventHandler;
      public ExecutedRoutedEventHandler executedRoutedEventHandler;

      @Override
      public boolean equals(Object other) {
        if (this == other) {
          return true;
        } else if (other == null) {
          return false;
        } else if (!(other instanceof HandlerStruct)) {
          return false;
        } else {
          HandlerStruct that = (HandlerStruct) other;
          // Each field is equal when both refer to the same object (both null included) or when
          // equals says so. For example, (null, e1) equals (null, e1) but not (c1, e1).
          return (this.canExecuteRoutedEventHandler == that.canExecuteRoutedEventHandler || this.canExecuteRoutedEventHandler != null && this.canExecuteRoutedEventHandler.equals(that.canExecuteRoutedEventHandler))
              && (this.executedRoutedEventHandler == that.executedRoutedEventHandler || this.executedRoutedEventHandler != null && this.executedRoutedEventHandler.equals(that.executedRoutedEventHandler));
        }
      }

      @Override
      public int hashCode() {
        // The hash is consistent with equals: a null field contributes 0 and the can-execute hash
        // is weighted by 31.
        return (this.canExecuteRoutedEventHandler != null ? this.canExecuteRoutedEventHandler.hashCode() : 0) * 31
            + (this.executedRoutedEventHandler != null ? this.executedRoutedEventHandler.hashCode() : 0);
      }
    }
    public final ICommand command;
    public final List<HandlerStruct> handlers;
    private final KeyboardInputMode inputMode;

    public BindingCommandWrapper(ICommand binding, KeyboardInputMode inputMode) {
      this.handlers = new ArrayList<HandlerStruct>();
      this.command = binding;
      this.inputMode = inputMode;
    }

    public final void addHandlers(ExecutedRoutedEventHandler executedHandler, CanExecuteRoutedEventHandler canExecuteHandler) {
      HandlerStruct s = new HandlerStruct();
      s.canExecuteRoutedEventHandler = canExecuteHandler;
      s.executedRoutedEventHandler = executedHandler;
      // Inserting at index 0 puts the newest pair first, so it gets the first chance to mark the
      // event handled.
      this.handlers.add(0, s);
    }

    public final void removeHandlers(ExecutedRoutedEventHandler executedHandler, CanExecuteRoutedEventHandler canExecuteHandler) {
      HandlerStruct s = new HandlerStruct();
      s.canExecuteRoutedEventHandler = canExecuteHandler;
      s.executedRoutedEventHandler = executedHandler;
      // Removes only the first equal pair; duplicates added by repeated identical calls need
      // repeated removal.
      this.handlers.remove(s);
    }

    public final void execute2(Object parameter, ExecutedRoutedEventArgs e) {
      // When the mode is disabled, the event is marked handled without running any handler.
      if(inputMode.isEnabled()) {
        if(handlers == null) return;
        // When the mode is enabled but not installed, the event is likewise marked handled without
        // running handlers.
        if(!inputMode.shouldExecuteWrapper(this)) {
          e.setHandled(true);
          return;
        }
        executeHandlers(parameter,e);
      } else {
        e.setHandled(true);
      }
    }

    public final void canExecute2(Object parameter, CanExecuteRoutedEventArgs e) {
      // While disabled, the command reports not executable and marks the query handled, whatever
      // the handlers would say.
      if(!inputMode.isEnabled()) {
        e.setExecutable(false);
        e.setHandled(true);
        return;
      }
      // With no handler pairs, the command counts as always executable.
      if(handlers == null || handlers.size() == (0)) {
        e.setExecutable(true);
        e.setHandled(true);
        return;
      }
      queryCanExecute(parameter,e);
    }

    private final void queryCanExecute(Object parameter, CanExecuteRoutedEventArgs e) {
      // An event already marked handled is left as is. Otherwise pairs are asked newest first
      // until one marks it handled.
      if(!e.isHandled()) {
        boolean b = false;
        for(HandlerStruct h : handlers) {
          if(h.canExecuteRoutedEventHandler != null) {
            h.canExecuteRoutedEventHandler.canExecute(parameter, e);
            // b keeps the OR of the results from non-null handlers, so one true sticks. For
            // example, if A reports true without handling and B then reports false, b is still
            // true and the command stays executable.
            b |= e.isExecutable();
            e.setExecutable(b);
            if(e.isHandled()) return;
          } else {
            // A pair without a can-execute handler sets executable to true. b is not updated here,
            // so a later handler's false can still override this.
            e.setExecutable(true);
            if(e.isHandled()) return;
          }
        }
      }
    }

    private final void executeHandlers(Object parameter, ExecutedRoutedEventArgs e) {
      if(!e.isHandled()) {
        // Executed handlers run newest first until one marks the event handled; pairs without an
        // executed handler are skipped.
        for(HandlerStruct h : handlers) {
          if(h.executedRoutedEventHandler != null) {
            h.executedRoutedEventHandler.execute(parameter,e);
            if(e.isHandled()) return;
          }
        }
      }
    }
  }

  /**
   * Adapts a plain EventHandler to ICommand. canExecute always returns true, so listener
   * registration is ignored because there is never a change to report.
   */
  static class DelegatingCommand implements ICommand {
    public final EventHandler<EventArgs> handler;
    public DelegatingCommand(EventHandler<EventArgs> handler) {
      this.handler=handler;
    }
    @Override
    public final void addCanExecuteChangedListener(EventHandler<EventArgs> handler) {
      // ignore
    }
    @Override
    public final void removeCanExecuteChangedListener(EventHandler<EventArgs> handler) {
      // ignore
    }
    @Override
    public final void execute(Object parameter) {
      // The handler receives this command as sender and EventArgs.EMPTY, whatever parameter was
      // passed.
      handler.onEvent(DelegatingCommand.this,EventArgs.EMPTY);
    }
    @Override
    public final boolean canExecute(Object parameter) {
      return true;
    }
  }
  /**
   * The ICommand placed in a gesture's InputBinding. It adds this mode's enabled flag in front of
   * the wrapped command and passes the wrapped command's can-execute changes on to its own
   * listeners.
   */
  private static class InputBindingCommandWrapper implements ICommand {
    private final KeyboardInputMode inputMode;
    final ICommand command;

    public InputBindingCommandWrapper(ICommand command, KeyboardInputMode inputMode) {
      this.command = command;
      this.inputMode = inputMode;
      // The initial enabled state comes from the mode at creation time; install and
      // onEnabled/onDisabled keep it in sync afterwards.
      this.enabled = inputMode.isEnabled();
      // The wrapped command is subscribed to through a WeakBindingListener built on
      // FxWeakReference instead of directly. When its target is gone, the listener unsubscribes
      // itself from the command.
      WeakBindingListener listener = new WeakBindingListener(this);
      command.addCanExecuteChangedListener(createListenerDelegate(listener,canExecuteChangedMethodId));
    }

    /**
     * Builds the delegate registered on the wrapped command. It forwards only for
     * canExecuteChangedMethodId and throws IllegalArgumentException for any other id.
     */
    static EventHandler.Delegate<EventArgs> createListenerDelegate(final WeakBindingListener listener, final MethodId methodId) {
      return new EventHandler.Delegate<EventArgs>(listener,methodId,new EventHandler<EventArgs>() {
        @Override
        public void onEvent(Object sender, EventArgs args) {
          if(methodId == canExecuteChangedMethodId) {
            listener.forwardCanExecuteChanged(sender, args);
          } else throw new IllegalArgumentException();
        }
      });
    }

    /**
     * A combined delegate of the listeners on this wrapper, for example those added by input
     * bindings. It is null while there are none.
     */
    private EventHandler.Delegate<EventArgs> canExecuteChangedHandler;
    static final MethodId canExecuteChangedMethodId =
        MethodId.create("com.syvoto.yfiles.input.KeyboardInputMode.InputBindingCommandWrapper.WeakBindingListener#OnCanExecuteChanged(java.lang.Object,com.syvoto.util.EventArgs)");

    @Override
    public final void addCanExecuteChangedListener(EventHandler<EventArgs> handler) {
      // Listeners are merged into one delegate by AbstractDelegate.combine and taken out with
      // AbstractDelegate.remove.
      canExecuteChangedHandler = AbstractDelegate.combine(canExecuteChangedHandler, EventHandler.Delegate.create(handler));
    }

    @Override
    public final void removeCanExecuteChangedListener(EventHandler<EventArgs> handler) {
      canExecuteChangedHandler = AbstractDelegate.remove(canExecuteChangedHandler, EventHandler.Delegate.create(handler));
    }

    @Override
    public final void execute(Object parameter) {
      // Three checks must pass before the wrapped command runs: this wrapper must be enabled, the
      // wrapped command's canExecute must return true, and the mode must be installed and enabled
      // according to shouldExecuteBinding.
      if(canExecute(parameter)) {
        if(inputMode.shouldExecuteBinding(this)) {
          command.execute(parameter);
        }
      }
    }
    private boolean enabled;
    @Override
    public final boolean canExecute(Object parameter) {
      // A disabled wrapper returns false without asking the wrapped command.
      if(!enabled) return false;
      return command.canExecute(parameter);
    }
    final void updateEnabled(boolean enabled) {
      // Listeners fire only on a real change, so setting the same state again is silent. They
      // receive this wrapper as sender.
      if(this.enabled != enabled) {
        this.enabled = enabled;
        if(canExecuteChangedHandler != null) canExecuteChangedHandler.onEvent(InputBindingCommandWrapper.this,EventArgs.EMPTY);
      }
    }

    final void onCanExecuteChanged(Object sender, EventArgs args) {
      // Changes from the wrapped command are passed on only while enabled, with the original
      // sender and args; while disabled, canExecute is already false.
      if(enabled && canExecuteChangedHandler != null) canExecuteChangedHandler.onEvent(sender,args);
    }

    private static class WeakBindingListener extends FxWeakReference {
      public WeakBindingListener(InputBindingCommandWrapper target) {
        super(target);
      }

      public void forwardCanExecuteChanged(Object sender, EventArgs args) {
        // Any target that is not a live InputBindingCommandWrapper is treated as missing.
        InputBindingCommandWrapper t = getTarget() instanceof InputBindingCommandWrapper ? (InputBindingCommandWrapper)getTarget() : null;
        if (t != null) {
          t.onCanExecuteChanged(sender, args);
        } else {
          // the wrapper has been collected: unregister this listener from the command
          ((ICommand) sender).removeCanExecuteChangedListener(createDelegate(this,methodId));
        }
      }

      /**
       * Builds the delegate used for unsubscribing, checking its MethodId by identity in the same
       * way as createListenerDelegate.
       */
      static EventHandler.Delegate<EventArgs> createDelegate(final WeakBindingListener listener, final MethodId methodId) {
        return new EventHandler.Delegate<EventArgs>(listener,methodId,new EventHandler<EventArgs>() {
          @Override
          public void onEvent(Object sender, EventArgs args) {
            if(methodId == WeakBindingListener.methodId) {
              listener.forwardCanExecuteChanged(sender, args);
            } else throw new IllegalArgumentException();
          }
        });
      }

      /**
       * Built from the same method string as canExecuteChangedMethodId.
       */
      static final MethodId methodId =
          MethodId.create("com.syvoto.yfiles.input.KeyboardInputMode.InputBindingCommandWrapper.WeakBindingListener#OnCanExecuteChanged(java.lang.Object,com.syvoto.util.EventArgs)");
    }
  }
}
