/*
 * Lists past lookups from HistoryStore in a ScrollList under the title. The screen is itself the
 * list's item source, so each row reads its word and formatted direction by index. Choosing a row,
 * or command 3, copies the selected word and its direction into Settings as a text search and
 * refreshes the screen.
 */
package unnamed;

import com.torvibex.GDI.ItemSource;
import com.torvibex.GDI.ListListener;
import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.ScrollList;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;

public final class HistoryScreen extends Widget implements State, ItemSource, ListListener {    
  private MainScreen app;
  private MenuBar menu;
  private ScrollList historyList;
  
  /**
   * Key events go straight to the history list.
   */
  public final boolean keyPressed(int keyCode, int gameAction) {
    return this.historyList.keyPressed(keyCode, gameAction);
  }


  public final boolean keyReleased(int keyCode, int gameAction) { 
    return this.historyList.keyReleased(keyCode, gameAction);
  }


  public final boolean keyRepeated(int keyCode, int gameAction) {
    return this.historyList.keyRepeated(keyCode, gameAction);
  }  
  
  public HistoryScreen(MainScreen app) {
    super(app.getScreen());
    this.setVisible(false);
    
    this.app = app;
    
    menu = new MenuBar(this, 36);
    this.menu.setListener(app);
    this.menu.requestRepaint();
    this.menu.setDepth((byte) -2);
    Theme.styleMenu(this.menu);
    
    int dy = 0;
    
    TextPanel title = new TextPanel(this, 0, dy, this.getWidth(), 10, Strings.get("shdd.history"));
    Theme.styleTitle(title);
    
    dy = title.getY() + title.getHeight();
    // Fills the space between title and menu bar: a height of 320 with a 40-pixel bar and a
    // 24-pixel title at y 0 leaves 256.
    int contentHeight = this.getHeight() - this.menu.getBarHeight() - title.getY() - title.getHeight();

    
    this.historyList = new ScrollList(this, 
        0, dy, this.getWidth(), contentHeight, this, 0, 0); 
    this.historyList.setListener(this);
    Theme.styleChoice(this.historyList);
  }
  
  
  /**
   * Every command is cast to MenuButton, so only MenuButtons may be passed here.
   */
  public final void addCommand(Command2 command) {
    MenuButton.placeItem((MenuButton) command, this.menu);
  }

  public final void activate() {
    // The range follows the store's current size: 5 entries give 0 to 4, and none gives 0 to -1.
    this.historyList.setRange(0, HistoryStore.getCount() - 1);
    this.historyList.setSelectedIndex(0);
    
    this.menu.requestRepaint();    
    
    this.setVisible(true);
    this.invalidate();
  }
  
  public final boolean handleCommand(Command2 command) {
    switch (command.getId()) {
      case 3:
        // With an empty history, command 3 returns false and leaves the screen shown.
        if (HistoryStore.getCount() < 1)
          return false;
        
        {
          int selectedIndex = this.historyList.getSelectedIndex();
          String selected = HistoryStore.getWord(selectedIndex);
          Span direction = HistoryStore.getDirection(selectedIndex);
          
  		  Settings.setSearchText(selected);
  		  // Mode 0 makes LookupTask search by the text just stored rather than by an index.
  		  Settings.setSearchMode(0);
  		  
  		  Settings.setSearchDirection(direction);
        }
        
        this.app.getScreen().refresh();
        break;
    }
    
    // Every other command, and a successful command 3, hides the screen.
    this.setVisible(false);
    return true;
  }

  public final String getItemText(int index) {
    return "" + HistoryStore.getWord(index) + " (" + HistoryStore.getDirection(index).format() + ")";
  }

  public final void selectionChanged(int index) {
  }
  
  /**
   * Choosing an entry looks it up again through Translate, command 3.
   */
  public final void itemSelected() {
    this.app.executeCommand(this.app.findCommand(3));
  }  
}
