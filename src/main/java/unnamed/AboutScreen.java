/*
 * Shows an about page held in a DemoMenuModel. activate() fills the model with the app name,
 * version, registration status, vendor and link texts, the active direction, the entry count and
 * three dictionary info fields. It then lends the model to the app's shared mainView, placed
 * between the title and the menu bar. Links in the view call back into setDownloadUrl, which keeps
 * command 34 in the menu only while an address is pending, and handleCommand opens that address;
 * any other command hides the screen.
 */
package unnamed;

import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.StringUtils;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;

import javax.microedition.io.ConnectionNotFoundException;

public final class AboutScreen extends Widget implements State, LinkListener {
  MainScreen app;
  
  
  MenuBar menu;
  TextPanel title;
  
  /**
   * Created on the first activate() and cleared and refilled on every later one, so one model is
   * reused for each showing.
   */
  private DemoMenuModel document;
  
  /**
   * Address from the last setDownloadUrl call that offered a link, or null. Command 34 opens this
   * value, not anything carried by the command.
   */
  private String pendingUrl;
  
  /**
   * Key input goes to the shared main view, which this screen fills in activate().
   */
  public final boolean keyPressed(int keyCode, int gameAction) {
    return this.app.mainView.keyPressed(keyCode, gameAction);
  }


  public final boolean keyReleased(int keyCode, int gameAction) { 
    return this.app.mainView.keyReleased(keyCode, gameAction);
  }


  public final boolean keyRepeated(int keyCode, int gameAction) {
    return this.app.mainView.keyRepeated(keyCode, gameAction);
  }
  
  
  /**
   * Starts hidden. activate() makes it visible after loading its content.
   */
  public AboutScreen(MainScreen app) {
    super(app.getScreen());
    this.setVisible(false);    
    this.app = app;
    
    menu = new MenuBar(this, 36);
    this.menu.setListener(app);
    this.menu.requestRepaint();
    this.menu.setDepth((byte)-2);
    Theme.styleMenu(this.menu);    
    
    // The height of 10 is only a start: styleTitle turns on auto height, and activate() reads the
    // title's final getY() and getHeight() to place the view below it.
    this.title = new TextPanel(this, 0, 0, this.width, 10, Strings.get("shdd.about"));
    Theme.styleTitle(this.title);
  }

  public final void addCommand(Command2 command) {
    // Commands that are not MenuButtons are ignored without error.
    if (command instanceof MenuButton) {
      MenuButton button = (MenuButton) command;
      MenuButton.placeItem(button, this.menu);
    } 
  }
  
  public final void activate() {
    EvriVo evriVo = app.getEvriVo();
    
    com.evrivo.engine.Dictionary dict = evriVo.dictionary;

		// The engine's dictionary has one fixed source and target language. If the user's Span
		// does not match that pair, its reverse is used, so the entry count and info fields below
		// describe the selected direction.
		int sourceLangCode = dict.getSourceLangCode();
		int targetLangCode = dict.getTargetLangCode();		
		Span pair = new Span(sourceLangCode, targetLangCode); 
  	  
		if(Settings.getSpan().matches(pair) == false) {
			dict = dict.getReverse();
		}

    
    if(null == this.document) {
      this.document = new DemoMenuModel();
    }
    
    // Needed because the model is kept from the previous showing.
    this.document.clear();
    
    this.document.addParagraph(this.app.evriVo.getAppProperty("MIDlet-Name"),
                                 1, true, false, 0, true, false, true, false, null, true);

    String versionText = Strings.format(Strings.get("shdd.about_text0"), new String[] {Settings.getVersion()});
    this.document.addParagraph(versionText, 2, false, false, 0, true, false, true, false, null, true);
    
    if (Settings.isRegistered()) {
    	this.document.addParagraph(Strings.get("IDS_REGISTERED"), 2, false, false, 0, true, false, false, false, null, true);
    } else {
    	this.document.addParagraph(Strings.get("IDS_UNREGISTERED2"), 2, false, false, 0xff0000, true, false, false, false, null, true);
    }
                                    
    this.document.addParagraph("", 1, false, false, 0, true, false, false, false, null, false);
    
    String vendorText = Strings.format(Strings.get("shdd.about_text1"), new String[] {this.app.evriVo.getAppProperty("MIDlet-Vendor")});
    this.document.addParagraph(vendorText, 2, false, false, 0, true, false, false, false, null, true);    
    this.document.addParagraph(Strings.get("shdd.about_text2"), 2, false, false, 0, true, false, false, false, null, true);
    this.document.addParagraph(Strings.get("shdd.about_text3"), 2, true, false, 0x0000ff, false, true, false, true, Strings.get("shdd.about_text4"), false);
    this.document.addParagraph(Strings.get("shdd.about_text5"), 2, false, false, 0, true, false, false, false, null, true);
    this.document.addParagraph(Strings.get("shdd.about_text6"), 2, true, false, 0x0000ff, false, false, false, false, null, false);
    this.document.addParagraph("", 1, false, false, 0, true, false, false, false, null, false);
    
    String activeDirection = Strings.format(Strings.get("shdd.about.activeDirection"), new String[] {Settings.getSpan().formatLocalized()});
    this.document.addParagraph(activeDirection, 2, false, false, 0, true, false, false, false, null, true);
       
    
    String articlesText = Strings.format(Strings.get("shdd.about.articles"), new String[] {"" + dict.getEntryCount()});
    this.document.addParagraph(articlesText, 2, false, false, 0, true, false, false, false, null, true);
    
    this.document.addParagraph("", 1, false, false, 0, true, false, false, false, null, false);
    
    //  The dictionary's description (info field 0)
    String infoField = dict.getFieldById(0);
    this.document.addParagraph(infoField, 2, true, false, 0, true, false, false, false, null, true);
    this.document.addParagraph(Strings.get("shdd.about_text7"), 2, false, false, 0, true, false, false, false, null, true);
    
    infoField = dict.getFieldById(9);
    this.document.addParagraph(infoField, 2, false, false, 0, false, false, false, false, null, true);
    
    infoField = dict.getFieldById(10);
    this.document.addParagraph(infoField, 2, false, false, 0xff, true, false, false, false, null, true);

    // The view's old document is dropped before it is re-parented and resized, and the new model
    // is attached only after the final bounds are set.
    this.app.mainView.setDocument(null);
    this.app.mainView.setParent(this);
    // The view fills the space between title and menu bar: a height of 320, a bar of 40 and a
    // title at y 0 with height 24 give y 24 and height 256.
    this.app.mainView.setBounds(0, this.title.getY() + this.title.getHeight(),
        this.getWidth(), this.getHeight() - this.menu.getBarHeight() - this.title.getY() - this.title.getHeight());
    // Links in the view call back into onLinkActivated and setDownloadUrl here.
    this.app.mainView.setListener(this);
    this.app.mainView.setDocument(this.document);

    this.menu.requestRepaint();
    
    this.setVisible(true);
    this.invalidate();
  }
  
  
  public final boolean handleCommand(Command2 command) {
    switch (command.getId()) {
      case 34:   //  Open the pending link
        try {
          // The address comes from pendingUrl, set by setDownloadUrl, not from the command.
          String uri = StringUtils.encodeUrl(pendingUrl);
          
          // When the device cannot handle the encoded address, the exception is printed and false
          // is returned, leaving the screen shown.
          this.app.getEvriVo().platformRequest(uri);
          return true;
        } catch (ConnectionNotFoundException e) {
          e.printStackTrace();
        } catch (SecurityException e) {
          e.printStackTrace();
        }
        
        return false;
        
      default:
        // Any command other than 34 closes the page, and dropping the document stops the shared
        // view from holding the about content.
        this.setVisible(false);

        this.app.mainView.setDocument(null);

        return true;
    }
  }


  /**
   * A null address does nothing. Otherwise the address itself is unused and the app runs command
   * 34, which opens pendingUrl.
   */
  public void onLinkActivated(String address) {
    if (null == address)
      return;
    
    this.app.executeById(34);
  }


  /**
   * The button is always removed first and re-added only for an available, non-null address. So it
   * is never listed twice, and pendingUrl is null whenever the button is absent.
   */
  public void setDownloadUrl(boolean available, String address) {
    MenuButton button = (MenuButton) this.app.findCommand(34); 
    
    MenuButton.removeItem(button, this.menu);  
    
    this.pendingUrl = null;
    
    if (available && (null != address)) {
      MenuButton.placeItem(button, this.menu);
      this.pendingUrl = address;
    }
    
    this.menu.invalidate();
  }
}
