/*
 * Shows the current article model in MainScreen's shared main view and hands all key input to that
 * view. activate moves the view into this window above the menu bar and attaches
 * Settings.currentModel. handleCommand detaches the model again. Command 3 records history
 * entries, sets up a text search for the selected word and refreshes the screen; a link activation
 * runs that same command. setDownloadUrl shows command 3 in the menu bar only while selected is
 * true.
 */
package unnamed;

import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.Window;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;

public final class DictionaryScreen extends Window implements State, LinkListener {
  private MainScreen screen;
  private MenuBar menuBar;

  public final boolean keyPressed(int keyCode, int gameAction) {
    return this.screen.mainView.keyPressed(keyCode, gameAction);
  }

  public final boolean keyRepeated(int keyCode, int gameAction) {
    return this.screen.mainView.keyRepeated(keyCode, gameAction);
  }

  public final boolean keyReleased(int keyCode, int gameAction) {
    return this.screen.mainView.keyReleased(keyCode, gameAction);
  }

  public DictionaryScreen(MainScreen screen) {
    super(screen.getScreen());
    onFocusChanged(false);
    this.screen = screen;
    this.menuBar = new MenuBar(this, 36);
    this.menuBar.setListener(screen);
    this.menuBar.requestRepaint();
    Theme.styleMenu(this.menuBar);
  }

  public final void addCommand(Command2 command) {
    MenuButton.placeItem((MenuButton)command, this.menuBar);
  }

  public final void activate() {
    // The view is shared with other screens, so it is detached, reparented, sized to leave room
    // for the menu bar and only then given the current model.
    this.screen.mainView.setDocument(null);
    this.screen.mainView.setParent(this);
    this.screen.mainView.setBounds(0, 0, getWidth(), getHeight() - this.menuBar.getBarHeight());
    this.screen.mainView.setListener(this);
    this.screen.mainView.setDocument(Settings.currentModel);
    this.menuBar.requestRepaint();
    onFocusChanged(true);
    invalidate();
  }

  public final boolean handleCommand(Command2 command) {
    if (command.getId() == 3) {
      ArticleInfo selected;
      // For a link item (style 1) the current entry's position is pushed first. The scroll
      // position and a 0 are always pushed, so a link adds three entries and any other item adds
      // two.
      if ((selected = (ArticleInfo)Settings.currentModel.items.elementAt(this.screen.mainView.getCursor())).style == 1) {
        Settings.addHistoryEntry(Settings.getCurrentEntry().getPosition());
      }
      Settings.addHistoryEntry(this.screen.mainView.getScrollPosition());
      Settings.addHistoryEntry(0);
      // The selected word is looked up as text: a link (style 1) in the article's direction, any
      // other word in the reverse direction when the reverse dictionary exists.
      Settings.setSearchText(this.screen.mainView.getSelectedText());
      Settings.setSearchMode(0);
      if (selected.style != 1 && this.screen.getEvriVo().dictionary.getReverse() != null)
        Settings.setSearchDirection(Settings.getSearchDirection().reverse());
      this.screen.getScreen().refresh();
    }
    // Every command ends the screen's turn: focus is dropped and the shared view is detached.
    onFocusChanged(false);
    this.screen.mainView.setDocument(null);
    invalidate();
    return true;
  }

  public final void onLinkActivated(String link) {
    this.screen.executeById(3);
  }

  public final void setDownloadUrl(boolean selected, String link) {
    MenuButton button;
    // The button is removed before it is placed, so it never sits twice in the slot or in its
    // submenu.
    MenuButton.removeItem(button = (MenuButton)this.screen.findCommand(3), this.menuBar);
    if (selected) {
      MenuButton.placeItem(button, this.menuBar);
    }
    this.menuBar.invalidate();
  }
}
