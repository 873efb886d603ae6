/*
 * Defines the keyboard modifiers as flag values (NONE 0, CONTROL 1, SHIFT 2, ALT 4, META 8,
 * SHORTCUT 16) that combine through or and and. Factory methods build a combined value from JavaFX
 * mouse, touch, scroll and key events, from KeyCombinations, or from the view's own event
 * arguments. toModifierValues does the reverse and turns a combined value into JavaFX modifier
 * states.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.IEventArgs;

import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TouchEvent;

public final class ModifierKeys extends FlagsEnum<ModifierKeys> {
  //region FlagsEnum implementation
  @Override
  protected final ModifierKeys[] getItems() {
    return items;
  }

  private ModifierKeys(int value, String name) {
    super(value, name);
  }

  @Override
  protected final ModifierKeys fromOrdinalImpl(int value) {
    return fromOrdinal(value);
  }

  /**
   * Only the single flags and 0 map to named constants; any other number, such as 3 for CONTROL
   * with SHIFT, gets a new unnamed instance each call.
   */
  public final static ModifierKeys fromOrdinal(int value) {
    switch (value) {
      case 0:
        return NONE;
      case 1:
        return CONTROL;
      case 2:
        return SHIFT;
      case 4:
        return ALT;
      case 8:
        return META;
      case 16:
        return SHORTCUT;
      default:
        return new ModifierKeys(value, null);
    }
  }

  /**
   * The case-insensitive match covers only the six named constants, so combined values are never
   * found and an unknown name gives null.
   */
  public final static ModifierKeys fromName(String name) {
    for (ModifierKeys item : items) {
      if (item.toString().compareToIgnoreCase(name) == 0) {
        return item;
      }
    }
    return null;
  }

  public int value() {
    // Gives the flag number that fromOrdinal maps back, for example 4 for ALT.
    return this.ordinal();
  }

  public static final ModifierKeys NONE = new ModifierKeys(0, "NONE");
  public static final ModifierKeys CONTROL = new ModifierKeys(1, "CONTROL");
  public static final ModifierKeys SHIFT = new ModifierKeys(2, "SHIFT");
  public static final ModifierKeys ALT = new ModifierKeys(4, "ALT");
  public static final ModifierKeys META = new ModifierKeys(8, "META");
  public static final ModifierKeys SHORTCUT = new ModifierKeys(16, "SHORTCUT");

  /**
   * Declared after the constants so that they already exist when the array is built; an earlier
   * declaration would fill it with nulls.
   */
  private static final ModifierKeys[] items = new ModifierKeys[] {
      NONE,
      CONTROL,
      SHIFT,
      ALT,
      META,
      SHORTCUT
  };
  //endregion

  public static ModifierKeys fromEvent(IEventArgs args) {
    // Only KeyEventArgs and Mouse2DEvent carry modifiers; every other argument type yields NONE.
    if(args instanceof KeyEventArgs) {
      return ((KeyEventArgs) args).getModifiers();
    }
    if(args instanceof Mouse2DEvent) {
      return ((Mouse2DEvent) args).getModifiers();
    }
    return NONE;
  }


  public static ModifierKeys fromEvent(MouseEvent mouseEvent) {
    // Each pressed modifier is added to NONE with or, for example Alt plus Shift gives ALT or
    // SHIFT.
    ModifierKeys result = NONE;

    if(mouseEvent.isAltDown())
      result = result.or(ALT);
    if(mouseEvent.isControlDown())
      result = result.or(CONTROL);
    if(mouseEvent.isShiftDown())
      result = result.or(SHIFT);
    if(mouseEvent.isShortcutDown())
      result = result.or(SHORTCUT);
    if(mouseEvent.isMetaDown())
      result = result.or(META);

    return result;
  }

  public static ModifierKeys fromEvent(TouchEvent touchEvent) {
    // This overload never sets SHORTCUT.
    ModifierKeys result = NONE;

    if(touchEvent.isAltDown())
      result = result.or(ALT);
    if(touchEvent.isControlDown())
      result = result.or(CONTROL);
    if(touchEvent.isShiftDown())
      result = result.or(SHIFT);
    if(touchEvent.isMetaDown())
      result = result.or(META);

    return result;
  }

  public static ModifierKeys fromEvent(ScrollEvent scrollEvent) {
    ModifierKeys result = NONE;

    if(scrollEvent.isAltDown())
      result = result.or(ALT);
    if(scrollEvent.isControlDown())
      result = result.or(CONTROL);
    if(scrollEvent.isShiftDown())
      result = result.or(SHIFT);
    if(scrollEvent.isShortcutDown())
      result = result.or(SHORTCUT);
    if(scrollEvent.isMetaDown())
      result = result.or(META);

    return result;
  }

  public static ModifierKeys fromEvent(KeyEvent keyEvent) {
    ModifierKeys result = NONE;

    if(keyEvent.isAltDown())
      result = result.or(ALT);
    if(keyEvent.isControlDown())
      result = result.or(CONTROL);
    if(keyEvent.isShiftDown())
      result = result.or(SHIFT);
    if(keyEvent.isShortcutDown())
      result = result.or(SHORTCUT);
    if(keyEvent.isMetaDown())
      result = result.or(META);

    return result;
  }

  public static ModifierKeys fromKeyCombination(KeyCombination keyCombination) {
    ModifierKeys result = NONE;

    // Only modifiers marked DOWN count; UP and ANY both leave the flag unset.
    if(keyCombination.getShift().equals(KeyCombination.ModifierValue.DOWN))
      result = result.or(SHIFT);
    if(keyCombination.getControl().equals(KeyCombination.ModifierValue.DOWN))
      result = result.or(CONTROL);
    if(keyCombination.getAlt().equals(KeyCombination.ModifierValue.DOWN))
      result = result.or(ALT);
    if(keyCombination.getMeta().equals(KeyCombination.ModifierValue.DOWN))
      result = result.or(META);
    if(keyCombination.getShortcut().equals(KeyCombination.ModifierValue.DOWN))
      result = result.or(SHORTCUT);

    return result;
  }

  public static KeyCombination.ModifierValue[] toModifierValues(ModifierKeys modifierKeys) {
    // The order shift, control, alt, meta, shortcut matches the order of JavaFX key-combination
    // constructor arguments, so the array can be passed position by position.
    return new KeyCombination.ModifierValue[]{
        toModifierValue(modifierKeys, ModifierKeys.SHIFT),
        toModifierValue(modifierKeys, ModifierKeys.CONTROL),
        toModifierValue(modifierKeys, ModifierKeys.ALT),
        toModifierValue(modifierKeys, ModifierKeys.META),
        toModifierValue(modifierKeys, ModifierKeys.SHORTCUT)
    };
  }

  private static KeyCombination.ModifierValue toModifierValue(ModifierKeys modifierKeys, ModifierKeys modifierKey) {
    KeyCombination.ModifierValue result;
    // A flag counts as down when masking with it gives the flag itself; for CONTROL or SHIFT, and
    // with SHIFT gives SHIFT, so shift is DOWN.
    if(modifierKeys.and(modifierKey).equals(modifierKey))
      result = KeyCombination.ModifierValue.DOWN;
    else
      result = KeyCombination.ModifierValue.UP;
    return result;
  }
}
