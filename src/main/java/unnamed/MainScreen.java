package unnamed;

import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.SoftKeyState;
import com.torvibex.uicontroller.Rib;
import com.torvibex.uicontroller.State;
import com.torvibex.uicontroller.UiController;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Root controller. It owns the GDI screen, the wait animation and the map from menu items to
 * commands, and build() registers every state and the ribs between them.
 */
public final class MainScreen extends UiController {

	private final Display display;
	TextListView mainView;
	protected EvriVo evriVo;
	private Hashtable items = new Hashtable();
	private final com.torvibex.GDI.Screen screen;
	private com.torvibex.GDI.Animation waitAnimation;
	public com.torvibex.uicontroller.State startScreen;  

	/**
	 * @return the evriVo
	 */
	public final EvriVo getEvriVo() {
	  return evriVo;
	}

	public MainScreen(EvriVo evriVo) {
		super();
		this.display = Display.getDisplay(evriVo);
		this.evriVo = evriVo;
		// The screen is created before the animation block, which reads it back through
		// getScreen().
		screen = new com.torvibex.GDI.Screen(Display.getDisplay(evriVo), true, true, this);
		// the states built below lay out on the full-screen canvas
		EvriVo.screenWidth = screen.getWidth();
		EvriVo.screenHeight = screen.getHeight();
		// build animation
		com.torvibex.GDI.Animation animation;
		{
			Vector frames = new Vector();
			// An IOException stops at the first image that fails, so the animation gets only the
			// frames loaded before it, possibly none.
			try {
			frames.addElement(Image.createImage("/wait1.png"));
			frames.addElement(Image.createImage("/wait2.png"));
			frames.addElement(Image.createImage("/wait3.png"));
			frames.addElement(Image.createImage("/wait4.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			animation = new com.torvibex.GDI.Animation(getScreen(), 0, 0, frames, true);
			animation.setFrameDelay(200);
			animation.reset();
			animation.setVisible(false);
			animation.setDepth((byte) -120);
			waitAnimation = animation;
		}
		
		LookupTask.setApp(this);
		// Clears the item map and MenuButton icons before the main view and build() register
		// anything new.
		reset();
		SoftKeyState.setMainScreen(this);
		this.mainView = new TextListView(this, null, 0, 0, 0, 0, null, null);
		Theme.styleTextView(mainView);
		
	}

	public final void build() {
		// Arguments are id, title, soft-key slot, priority and key code. Slot 0 is bound to the left
		// soft key and any other slot to the right one in updateItemKeyCodes.
		MenuButton translate = createItem(3, Strings.get("shdd.translate"), 0, 10, 0);
		MenuButton directions = createItem(12, Strings.get("shdd.directions"), 1, 49, 49);
		MenuButton history = createItem(37, Strings.get("shdd.history"), 1, 50, 50);
		MenuButton settings = createItem(33, Strings.get("shdd.settings"), 1, 51, 51);
		MenuButton register = createItem(14, Strings.get("shdd.registration"), 1, 52, 52);
		MenuButton checkUpdates = createItem(1, Strings.get("IDS_MENU_CHECK_UPDATES"), 1, 53, 53);
		MenuButton about = createItem(1, Strings.get("shdd.about"), 1, 54, 54);
		MenuButton info = createItem(38, Strings.get("shdd.info"), 1, 54, 54);
		MenuButton help = createItem(8, Strings.get("shdd.help"), 1, 55, 55);
		MenuButton exit = createItem(2, Strings.get("shdd.exit"), 1, 56, 48);
		MenuButton done = createItem(39, Strings.get("shdd.done"), 1, 10, 49);
		MenuButton buy = createItem(7, Strings.get("shdd.buy"), 1, 20, 50);
		MenuButton cancel = createItem(15, Strings.get("shdd.cancel"), 0, 0, 0);
		MenuButton go = createItem(34, Strings.get("shdd.go"), 1, 0, 0);
		MenuButton next = createItem(41, Strings.get("IDS_CAP_DOWNLOAD"), 1, 0, 0);
		MenuButton select = createItem(21, Strings.get("shdd.select"), 1, 0, 0);
		MenuButton stop = createItem(4, Strings.get("shdd.stop"), 0, 0, 0);
		// These commands have no title and are not put in items, so no menu selection reaches
		// them. They are run by id, as DictionaryPicker does with executeById(16) for save.
		MenuButton showResult = createItemById(23);
		MenuButton save = createItemById(16);
		MenuButton discard = createItemById(17);
		MenuButton proceed = createItemById(40);
		final SearchScreen search = new SearchScreen(this);
		ExitHandler exitScreen = new ExitHandler(evriVo);
		State dictionary = new DictionaryScreen(this);
		State historyScreen = new HistoryScreen(this);
		State settingsScreen = new SettingsScreen(this);
		State aboutScreen = new AboutScreen(this);
		
		HelpScreen helpScreen = new HelpScreen(this);
		State infoScreen = new InfoScreen(this);
		SplashScreen splash1 = new SplashScreen(this);
		SplashScreen splash2 = new SplashScreen(this);
		SplashScreen splash3 = new SplashScreen(this);
		SplashScreen splash4 = new SplashScreen(this);
		RegistrationScreen registerScreen = new RegistrationScreen(this);
		MessageScreen warning = new MessageScreen(this);
		MessageScreen warning2 = new MessageScreen(this);
		final WizardScreen wizard = new WizardScreen(this);
		DictionaryPicker dicPicker = new DictionaryPicker(this);
		DownloadScreen download = new DownloadScreen(this);
		CatalogUpdateScreen updater = new CatalogUpdateScreen(this);
		this.startScreen = new MessageScreen(this);

		// Ribs below read as (state, command, next state). Translate from search, dictionary,
		// history or info passes through its own splash state, where showResult leads to the dictionary
		// and stop returns to the screen the lookup started from; from the dictionary it returns
		// to search, where a word not found stands in the field.
		pendingState = search; // initial startup state
		addRib(search, checkUpdates, updater); // updates dialog states
		addRib(updater, go, exitScreen);
		addRib(updater, stop, search);
		addRib(updater, cancel, search);
		addRib(search, translate, splash1); // search screen go. to translation
		// dialog
		addRib(splash1, showResult,dictionary);
		addRib(splash1, stop,
				search);
		 addRib(search, exit,exitScreen); // search screen go. to exit
		addRib(dictionary, done, search);
		addRib(dictionary, translate, splash2);
		addRib(splash2, showResult, dictionary);
		addRib(splash2, stop, search);
		addRib(search, directions, dicPicker); // search screen to check back
		// dictionaries
		addRib(dicPicker, select, search);
		addRib(dicPicker, cancel, search);
		addRib(dicPicker, save, download); // check back dictionaries -->
		// download dictionary
		addRib(download, next, exitScreen);
		addRib(download, cancel, search); //
		addRib(search, history, historyScreen); // search --> browse history
		addRib(historyScreen, done,search);
		addRib(historyScreen, translate, splash3);// translate menu button --> splash3
		addRib(splash3, showResult, dictionary);
		addRib(splash3, stop,historyScreen);
		addRib(search, settings, settingsScreen);  // search --> check settings
		addRib(settingsScreen, done,search);  // done menu button --> back to search
		addRib(settingsScreen, cancel,search);  
		addRib(search, about, aboutScreen); //  search screen --> check about button
		addRib(aboutScreen, cancel, search);  // about screen
		addRib(aboutScreen, go, exitScreen); // go --> exit screen
		addRib(search, help, helpScreen);  // search --> help screen --> done -> search
		addRib(helpScreen, done, search); 
		
		
	    // The start screen offers only exit.
	    addRib(this.startScreen, exit, exitScreen);
		
		addRib(search, info, infoScreen); // search --> info screen
		addRib(infoScreen, cancel,search); // info state-->back to search
		addRib(infoScreen, save, aboutScreen);// about from search info
		addRib(infoScreen, discard, splash4);
		addRib(splash4, showResult, dictionary);
		addRib(splash4, stop,	infoScreen);
		addRib(infoScreen, select, infoScreen);
		addRib(search, register, registerScreen);  //  search --> registration screen --> buy ?-->exit; 
		addRib(registerScreen, buy,exitScreen);
		addRib(registerScreen, done, registerScreen);
		addRib(registerScreen, cancel, search);
		addRib(registerScreen, save, warning);
		addRib(registerScreen, discard,	warning2);
		addRib(warning, done, search);
		addRib(warning2, done, registerScreen);
		addRib(wizard, done, search);
		addRib(search, proceed, wizard); 
	
	}	

	public final void onMenuItemSelected(MenuItem menuItem) {
		// Selections whose menu item was not created through createItem are ignored.
		MenuButton item = (MenuButton) items.get(menuItem);
		if (null == item)
			return;
		executeCommand(item);
	}

	private MenuButton createItem(int commandId, String label, int slot,
			int priority, int keyCode) {
		MenuButton item = new MenuButton(commandId, label, slot, priority,
				keyCode);
		items.put(item.menuItem, item);
		registerCommand(item);
		return item;
	}

	private MenuButton createItemById(int commandId) {
		MenuButton item = new MenuButton(commandId);
		registerCommand(item);
		return item;
	}

	protected final void applyRibs() {
		// Only commands that carry a menu item are styled, by the state of each rib they appear
		// in, so a command shared by several ribs is styled once per rib.
		for (Enumeration e = ribs.elements(); e.hasMoreElements();) {
			Rib rib = (Rib) e.nextElement();
			MenuButton command = (MenuButton) rib.command;
			if (command.menuItem == null)
				continue;
			rib.from.addCommand(rib.command);
		}
	}

	public final com.torvibex.GDI.Screen getScreen() {
		return screen;
	}

	/**
	 * Old widgets are cleared first so the pending state builds its view on an empty screen.
	 * Synchronized so two refreshes cannot interleave clearing and entering.
	 */
	public final synchronized void refreshState() {
			screen.clearWidgets();
			enterState(pendingState);
	}

	public final void reset() {
		items.clear();
		MenuButton.clearIcons();
		// Local maps are emptied before the superclass reset runs.
		super.reset();
	}

	public final com.torvibex.GDI.Animation getWaitAnimation() {
		return waitAnimation;
	}

	public final void updateItemKeyCodes() {
		/*
		loop thru all registered commands; if a command has a menu item,
		assign the key code of its soft key slot, then call
		MenuButton.updateIconKeyCodes to propagate changes
		 */

		for (Enumeration e = commands.elements(); e.hasMoreElements();) {
			MenuButton command = (MenuButton) e.nextElement();
			if (command.menuItem == null)
				continue;
			// Slot 0 gets the left soft key code; every other slot gets the right one, as in
			// MenuButton.keyCodeFor.
			command.menuItem.keyCode = command.slot == 0
					? SoftKeyState.leftKeyCode
					: SoftKeyState.rightKeyCode;
		}

		// Runs after all key codes are assigned, so the restyle sees the final mapping.
		MenuButton.updateIconKeyCodes();
	}

	public final Display getDisplay() {
		return display;
	}

}
