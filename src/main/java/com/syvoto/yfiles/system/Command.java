/*
 * Represents a named command holding display text, owner type and input gestures, while the actual
 * canExecute and execute decisions are made by CommandManager, which receives this command
 * together with the parameter and an optional target control. Can-execute listeners are kept in
 * one combined handler. The command registers itself with CommandManager when the first listener
 * arrives and unregisters when the handler becomes null again. Code in the package triggers
 * notification through raiseCanExecuteChanged, which routes through the overridable
 * onCanExecuteChanged.
 */
package com.syvoto.yfiles.system;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.StringExtensions;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;

import javafx.scene.Node;

/**
 * A named command whose execution is delegated to the {@link CommandManager}.
 */
@TypeConverter(CommandTypeConverter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class Command implements ICommand {
  
  /**
   * Never null: the constructor substitutes an empty collection when none is given.
   */
  private final InputGestureCollection gestures;
  private final String name;
  private final Class ownerType;
  /**
   * Combined delegate of all listeners; null means none are attached, which is also what drives
   * CommandManager registration and unregistration.
   */
  private EventHandler canExecuteChangedHandler;
  
  protected String text;
  
  @Override
  public final void addCanExecuteChangedListener(EventHandler value) {
    // Checked before combining, so registration happens only on the transition from no listeners
    // to one.
    if (canExecuteChangedHandler == null) {
      CommandManager.register(this);
    }
    canExecuteChangedHandler = AbstractDelegate.combine(EventHandler.Delegate.create(canExecuteChangedHandler), EventHandler.Delegate.create(value));
  }

  @Override
  public final void removeCanExecuteChangedListener(EventHandler value) {
    canExecuteChangedHandler = AbstractDelegate.remove(EventHandler.Delegate.create(canExecuteChangedHandler), EventHandler.Delegate.create(value));
    // After removal, a null handler means the last listener is gone, so the command leaves
    // CommandManager.
    if (canExecuteChangedHandler == null) {
      CommandManager.unregister(this);
    }
  }
  
  /**
   * Constructs a command with an empty {@link #getText() text} and {@link #getName() name} and no
   * {@link #getOwnerType() owner type}.
   */
  public Command() {
    // Passes empty text and name; the owner type is null, and the null gestures are replaced by an
    // empty collection.
    this("", "", null, null);
    this.text = "";
  }

  /**
   * Constructs a command with the given name and an empty {@link #getText() text} attribute.
   * @param name A name that can be used to identify the command.
   */
  public Command(String name, Class ownerType) {
   this("", name, ownerType, null);
  }

  /**
   * Constructs a command with the given text and name.
   * @param name A name that can be used to identify the command.
   * @param text The display text of the command.
   */
  public Command(String text, String name, Class ownerType) {
    this(text, name, ownerType, null);
  }

  /**
   * Constructs a command from the given parameters.
   * @param name A name that can be used to identify the command.
   */
  public Command(String name, Class ownerType, InputGestureCollection gestures) {
    this("", name, ownerType, gestures);
  }

  /**
   * Constructs a command from the given parameters.
   * @param text The display text of the command.
   */
  public Command(String text, String name, Class ownerType, InputGestureCollection gestures) {
    // Null text becomes an empty string, while name and owner type are stored as given, null
    // included.
    this.text = text != null ? text : "";
    this.name = name;
    this.ownerType = ownerType;
    this.gestures = gestures != null ? gestures : new InputGestureCollection();
  }

  /**
   * Returns true if the command can be executed with the given parameter.
   * @param parameter the parameter the command is executed with.
   * @param target the target of the command.
   * @return <code>true</code> if the command can be executed with the given parameter, <code>false</code> otherwise.
   */
  public final boolean canExecute(Object parameter, Node target) {
    return CommandManager.canExecute(this, parameter, target);
  }

  /**
   * Executes the command with the given parameter.
   * @param parameter the parameter the command is executed with.
   * @param target the target of the command.
   */
  public final void execute(Object parameter, Node target) {
    CommandManager.execute(this, parameter, target);
  }

  /**
   * Returns true if the command can be executed with the given parameter.
   * @param parameter the parameter the command is executed with.
   * @return <code>true</code> if the command can be executed with the given parameter, <code>false</code> otherwise.
   */
  @Override
  public final boolean canExecute(Object parameter) {
    // This overload has no target, so CommandManager receives null for it.
    return canExecute(parameter, null);
  }

  /**
   * Executes the command with the given parameter.
   * @param parameter the parameter the command is executed with.
   */
  @Override
  public final void execute(Object parameter) {
    execute(parameter, null);
  }

  /**
   * Notifies the registered listeners that the result of {@link #canExecute(Object)} may have changed.
   * @see #raiseCanExecuteChanged()
   */
  protected void onCanExecuteChanged(EventArgs e) {
    // Without listeners the notification is dropped.
    if (canExecuteChangedHandler != null) {
      canExecuteChangedHandler.onEvent(this, e);
    }
  }
  
  final void raiseCanExecuteChanged() {
    onCanExecuteChanged(EventArgs.EMPTY);
  }
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final InputGestureCollection getInputGestures() {
    return gestures;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final String getName() {
    return name;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final Class getOwnerType() {
    return ownerType;
  }

  /**
   * Gets the display text of this command.
   */
  @DefaultValue(stringValue = "", valueType = DefaultValue.ValueType.STRING_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final String getText() {
    return text;
  }

  @DefaultValue(stringValue = "", valueType = DefaultValue.ValueType.STRING_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setText(String value) {
    text = value;
  }

  @Override
  public String toString() {
    // Only the text appears, so commands with empty text all print as 'Text: '.
    return StringExtensions.format("Text: {0}", text);
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static Command valueOf(final String value) {
    // Parses the string with a new CommandTypeConverter and no context; the cast throws
    // ClassCastException if the converter returns anything that is not a Command.
    return (Command) new CommandTypeConverter().convertFrom(null, null, value);
  }
}
