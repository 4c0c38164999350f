/*
 * Places command buttons into the soft-key slots of a MenuBar. The first button for a slot sits in
 * it directly; when a second arrives, the slot's item moves into a submenu behind a shared "menu"
 * icon item. removeItem undoes this: it clears the slot or the submenu entry, and once one submenu
 * entry is left it moves that entry back into the slot. Slot 0 maps to the left soft key and any
 * other slot to the right one. The icon items are created lazily and cached statically;
 * updateIconKeyCodes copies the current soft-key codes into them and clearIcons drops them.
 */
package unnamed;

import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.SoftKeyState;
import com.torvibex.uicontroller.Command2;

import java.util.Vector;

public final class MenuButton extends Command2 {
  public MenuItem menuItem;
  public int slot;
  private static MenuItem rightIcon;
  private static MenuItem leftIcon;

  public MenuButton(int commandId, String label, int slot, int priority, int keyCode) {
    super(commandId);
    this.menuItem = new MenuItem(label, keyCode, priority);
    this.slot = slot;
  }

  /**
   * Leaves menuItem null, so this button must not be passed to placeItem or removeItem.
   */
  public MenuButton(int commandId) {
    super(commandId);
  }

  public static void placeItem(MenuButton button, MenuBar bar) {
    // Buttons for slots the bar does not have are ignored.
    if (bar.getSlotCount() <= button.slot) {
      return;
    }
    if (bar.getItems()[button.slot] == null) {
      button.menuItem.keyCode = keyCodeFor(button.slot);
      bar.setItem(button.slot, button.menuItem);
      return;
    }
    // slot already taken: move its item into a submenu opened by the "menu" icon
    if (bar.getSubItems()[button.slot] == null) {
      MenuItem current = bar.getItems()[button.slot];
      bar.addSubItem(button.slot, current);
      bar.setItem(button.slot, iconFor(button.slot));
    }
    bar.addSubItem(button.slot, button.menuItem);
  }

  public static void removeItem(MenuButton button, MenuBar bar) {
    if (bar.getSlotCount() <= button.slot) {
      return;
    }
    MenuItem item;
    if ((item = bar.getItems()[button.slot]) == null) {
      return;
    }
    // When the button sits in the slot itself the slot is emptied. removeSubItem runs either way,
    // for the case where the button is in the submenu.
    if (item == button.menuItem) {
      bar.setItem(button.slot, null);
    }
    bar.removeSubItem(button.slot, button.menuItem);
    if (bar.getSubItems() == null) {
      return;
    }
    if (bar.getSubItems().length <= button.slot) {
      return;
    }
    Vector subItems;
    if ((subItems = bar.getSubItems()[button.slot]) == null) {
      return;
    }
    // Example: with buttons A and B in slot 1, removing A leaves B alone in the submenu, so B goes
    // back into the slot with the right soft-key code.
    if (subItems.size() != 1) {
      return;
    }
    // a single remaining submenu entry goes back into the slot itself
    item = (MenuItem)subItems.elementAt(0);
    bar.removeSubItem(button.slot, item);
    item.keyCode = keyCodeFor(button.slot);
    bar.setItem(button.slot, item);
  }

  private static int keyCodeFor(int slot) {
    if (slot == 0) {
      return SoftKeyState.leftKeyCode;
    }
    return SoftKeyState.rightKeyCode;
  }

  private static MenuItem iconFor(int slot) {
    MenuItem icon;
    if (slot == 0) {
      if (leftIcon == null) {
        leftIcon = new MenuItem(Strings.get("shdd.menu"), keyCodeFor(slot));
      }
      icon = leftIcon;
    } else {
      if (rightIcon == null) {
        rightIcon = new MenuItem(Strings.get("shdd.menu"), keyCodeFor(slot));
      }
      icon = rightIcon;
    }
    return icon;
  }

  public static void updateIconKeyCodes() {
    iconFor(0).keyCode = keyCodeFor(0);
    iconFor(1).keyCode = keyCodeFor(1);
  }

  public static void clearIcons() {
    leftIcon = null;
    rightIcon = null;
  }
}
