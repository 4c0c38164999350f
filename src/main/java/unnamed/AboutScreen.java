package unnamed;

import com.torvibex.GDI.Container;
import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.UrlHelper;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Shown as a State over the shared main text view. It fills that view with an about page and
 * handles the links the view reports.
 */
public final class AboutScreen extends Widget implements State, LinkListener {
  MainScreen app;
  
  
  MenuBar menu;
  TextPanel title;
  
  private DemoMenuModel dialog;
  
  private String pendingUrl;
  
  /**
   * Pointer input goes to the shared main view, which this screen fills in show().
   */
  public final boolean handlePointerPressed(int x, int y) {
    return this.app.mainView.handlePointerPressed(x, y);
  }


  public final boolean handlePointerReleased(int x, int y) { 
    return this.app.mainView.handlePointerReleased(x, y);
  }


  public final boolean handlePointerDragged(int x, int y) {
    return this.app.mainView.handlePointerDragged(x, y);
  }
  
  
  /**
   * Starts hidden. show() makes it visible after loading its content.
   */
  public AboutScreen(MainScreen app) {
    super(app.getScreen());
    this.setVisible(false);    
    this.app = app;
    
    menu = new MenuBar(this, 36);
    this.menu.setCommandListener(app);
    this.menu.rebuild();
    this.menu.setDisplayMode((byte)-2);
    Theme.styleMenu(this.menu);    
    
    int dy = 0;
    
    this.title = new TextPanel(this, 0, dy, this.width, 10, Strings.get("shdd.about"));
    Theme.styleButton(this.title);
  }

  /**
   * Only MenuButton commands are placed in the menu; other command types are ignored.
   */
  public final void styleItem(Command2 command) {
    if (command instanceof MenuButton) {
      MenuButton button = (MenuButton) command;
      MenuButton.placeItem(button, this.menu);
    } 
  }
  
  public final void show() {
    EvriVo evriVo = app.getEvriVo();
    
    com.evrivo.engine.Dictionary dict = evriVo.dictionary;

		int direction = dict.getInfo().getFromLanguage();
		int root      = dict.getInfo().getToLanguage();		
		Span pair = new Span(direction, root); 
  	  
		// The dictionary is stored in one direction. When the active direction does not match its
		// from/to pair, the reverse dictionary supplies the word count and info strings below.
		if(Settings.getActiveDirection().matches(pair) == false) {
			dict = dict.getReverse();
		}

    
    // The model is created once and cleared on each show, so entries never pile up across visits.
    if(null == this.dialog) {
      this.dialog = new DemoMenuModel();
    }
    
    this.dialog.clear();
    
    this.dialog.addItem(((javax.microedition.midlet.MIDlet)this.app.evriVo).getAppProperty("MIDlet-Name"),
                                 1, true, false, 0, true, false, true, false, null, true);

    String versionText = Strings.format(Strings.get("shdd.about_text0"), new String[] {Settings.getVersion()});
    this.dialog.addItem(versionText, 2, false, false, 0, true, false, true, false, null, true);
    
    if (Settings.isRegistered()) {
    	this.dialog.addItem(Strings.get("IDS_REGISTERED"), 2, false, false, 0, true, false, false, false, null, true);
    } else {
    	this.dialog.addItem(Strings.get("IDS_UNREGISTERED2"), 2, false, false, 0xff0000, true, false, false, false, null, true);
    }
                                    
    this.dialog.addItem("", 1, false, false, 0, true, false, false, false, null, false);
    
    String vendorText = Strings.format(Strings.get("shdd.about_text1"), new String[] {((javax.microedition.midlet.MIDlet)this.app.evriVo).getAppProperty("MIDlet-Vendor")});
    this.dialog.addItem(vendorText, 2, false, false, 0, true, false, false, false, null, true);    
    this.dialog.addItem(Strings.get("shdd.about_text2"), 2, false, false, 0, true, false, false, false, null, true);
    this.dialog.addItem(Strings.get("shdd.about_text3"), 2, true, false, 0x0000ff, false, true, false, true, Strings.get("shdd.about_text4"), false);
    this.dialog.addItem(Strings.get("shdd.about_text5"), 2, false, false, 0, true, false, false, false, null, true);
    this.dialog.addItem(Strings.get("shdd.about_text6"), 2, true, false, 0x0000ff, false, false, false, false, null, false);
    this.dialog.addItem("", 1, false, false, 0, true, false, false, false, null, false);
    
    String activeDirection = Strings.format(Strings.get("shdd.about.activeDirection"), new String[] {Settings.getActiveDirection().getTitle()});
    this.dialog.addItem(activeDirection, 2, false, false, 0, true, false, false, false, null, true);
       
    
    String articlesText = Strings.format(Strings.get("shdd.about.articles"), new String[] {"" + dict.getInfo().getWordCount()});
    this.dialog.addItem(articlesText, 2, false, false, 0, true, false, false, false, null, true);
    
    this.dialog.addItem("", 1, false, false, 0, true, false, false, false, null, false);
    
    //  Dictionary info strings in the current interface language
    String copyright = dict.getInfo().getInfoString(Strings.getLanguage().getPackedCode(), 0);
    this.dialog.addItem(copyright, 2, true, false, 0, true, false, false, false, null, true);
    this.dialog.addItem(Strings.get("shdd.about_text7"), 2, false, false, 0, true, false, false, false, null, true);
    
    copyright = dict.getInfo().getInfoString(Strings.getLanguage().getPackedCode(), 9);
    this.dialog.addItem(copyright, 2, false, false, 0, false, false, false, false, null, true);
    
    copyright = dict.getInfo().getInfoString(Strings.getLanguage().getPackedCode(), 10);
    this.dialog.addItem(copyright, 2, false, false, 0xff, true, false, false, false, null, true);

    this.app.mainView.setLineBreaker((LineBreaker) null);
    this.app.mainView.setContainer((Container) this);
    // The view fills the space between the title's bottom edge and the menu. With a height of 320,
    // a menu of 40 and a title at 0 that is 30 high, it gets y 30 and height 250.
    this.app.mainView.setBounds(0, this.title.getY() + this.title.getHeight(),
        this.getWidth(), this.getHeight() - this.menu.getMenuHeight() - this.title.getY() - this.title.getHeight());
    // Links in the view call back into openLink and updateLinkState here.
    this.app.mainView.setLinkListener(this);
    this.app.mainView.setModel(this.dialog);

    this.menu.rebuild();
    
    this.setVisible(true);
    this.resize();
  }
  
  
  public final boolean onCommand(Command2 command) {
    int mCommandId = command.getId();
    
    switch (mCommandId) {
      case 34:   //  Open the pending link
        try {
          // The address comes from pendingUrl, set by updateLinkState, not from the command.
          String uri = UrlHelper.toUri(pendingUrl);
          
          ((MIDlet) this.app.getEvriVo()).platformRequest(uri);
          return true;
        } catch (ConnectionNotFoundException e) {
          e.printStackTrace();
        } catch (SecurityException e) {
          e.printStackTrace();
        }
        
        return false;
        
      default:
        // Any other command closes the screen and clears the line breaker of the shared view.
        this.setVisible(false);

        this.app.mainView.setLineBreaker((LineBreaker) null);

        return true;
    }
  }


  /**
   * The address is only checked for null. The link opened is the one last stored in pendingUrl.
   */
  public void openLink(String address) {
    if (null == address)
      return;
    
    this.app.runCommand(34);
  }


  /**
   * Command 34 is taken off the menu and the stored address is cleared each time. Both are
   * restored only for an available, non-null link, so the menu never offers a stale link.
   */
  public void updateLinkState(boolean av, String address) {
    MenuButton button = (MenuButton) this.app.getCommand(34); 
    
    MenuButton.removeItem(button, this.menu);  
    
    this.pendingUrl = null;
    
    if (av && (null != address)) {
      MenuButton.placeItem(button, this.menu);
      this.pendingUrl = address;
    }
    
    this.menu.refresh();
  }
}
