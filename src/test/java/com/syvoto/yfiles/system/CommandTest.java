/*
 * Exercises the command layer. It covers CanExecuteChanged listeners notified by a global requery,
 * and routing a command from a JavaFX node up to a class binding on its parent. It also covers
 * reading key gestures and command names from strings, and writing pens as strings.
 */
package com.syvoto.yfiles.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;

import javafx.scene.Group;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

class CommandTest {
  /**
   * JUnit makes a new instance per test method, so this count starts at zero.
   */
  private int notified;

  @Test
  void listenersHearRequeryUntilRemoved() {
    Command command = new Command("Test", CommandTest.class);
    EventHandler<EventArgs> listener = new EventHandler<EventArgs>() {
      @Override
      public void onEvent(Object source, EventArgs args) {
        notified++;
      }
    };
    command.addCanExecuteChangedListener(listener);
    // A global requery notifies each registered listener once; after removal, the second requery
    // must leave the count at 1.
    CommandManager.invalidateRequerySuggested();
    assertEquals(1, notified);
    command.removeCanExecuteChangedListener(listener);
    CommandManager.invalidateRequerySuggested();
    assertEquals(1, notified);
  }

  @Test
  void commandIsRoutedToTheClassBindingOfTheTargetsParent() {
    final Command command = new Command("Routed", CommandTest.class);
    // A local Group subclass keys the class binding; child is a plain Group, so the command has to
    // travel up to owner to find the binding.
    class Owner extends Group {
    }
    final Object[] sender = new Object[1];
    CommandManager.registerClassCommandBinding(Owner.class, new CommandBinding(command, new ExecutedRoutedEventHandler() {
      @Override
      public void execute(Object source, ExecutedRoutedEventArgs args) {
        sender[0] = source;
      }
    }, new CanExecuteRoutedEventHandler() {
      @Override
      public void canExecute(Object source, CanExecuteRoutedEventArgs args) {
        args.setExecutable("yes".equals(args.getParameter()));
      }
    }));
    Owner owner = new Owner();
    Group child = new Group();
    owner.getChildren().add(child);

    // With parameter no, canExecute is false and execute leaves sender unset; with yes, the
    // handler runs and receives owner, not child, as its source.
    assertFalse(command.canExecute("no", child));
    command.execute("no", child);
    assertEquals(null, sender[0]);
    command.execute("yes", child);
    assertSame(owner, sender[0]);
  }

  @Test
  void gesturesAreReadWithModifiersAndDisplayString() {
    // The text before the comma is the key combination with plus-joined modifiers, and the text
    // after it becomes the display string.
    InputGesture gesture = (InputGesture) new KeyGestureConverter().convertFromInvariantString("Ctrl+Shift+Z,Redo it");
    assertEquals(new KeyCodeCombination(KeyCode.Z, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN), gesture.getCombination());
    assertEquals("Redo it", gesture.getDisplayString());
    // An unknown key name raises UnsupportedOperationException rather than yielding a gesture.
    assertThrows(UnsupportedOperationException.class, () -> new KeyGestureConverter().convertFromInvariantString("Ctrl+NoSuchKey"));
    assertSame(ApplicationCommands.COPY_COMMAND, new CommandTypeConverter().convertFrom(null, null, "ApplicationCommands.Copy"));
  }

  @Test
  void aTrailingPlusIsThePlusKeyAndKeepsTheModifiers() {
    // The final plus has nothing after it, so it is read as the PLUS key while both modifiers
    // before it are kept.
    InputGesture gesture = (InputGesture) new KeyGestureConverter().convertFromInvariantString("Ctrl+Shift++");
    assertEquals(new KeyCodeCombination(KeyCode.PLUS, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN), gesture.getCombination());
  }

  @Test
  void aPenWithoutDashStyleIsWrittenLikeASolidPen() {
    Pen pen = new Pen(Color.RED, 2);
    String solid = new PenValueSerializer().convertToString(pen, null);
    // Clearing the dash style must serialize to the same text as the pen had before.
    pen.setDashStyle(null);
    assertEquals(solid, new PenValueSerializer().convertToString(pen, null));
  }
}
