package unnamed;

import com.torvibex.GDI.ButtonBar;
import com.torvibex.GDI.ImageView;
import com.torvibex.GDI.InputListener;
import com.torvibex.GDI.ItemSource;
import com.torvibex.GDI.ListListener;
import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.ScrollList;
import com.torvibex.GDI.SoftKeyState;
import com.torvibex.GDI.TextBox2;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;
import com.evrivo.engine.CharUtils;
import com.evrivo.engine.Dictionary;
import com.evrivo.engine.EngineException;
import com.evrivo.engine.FormatException;
import com.evrivo.engine.EntryIndexException;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class SearchScreen extends Widget implements State,
		ItemSource, ListListener, InputListener, CommandListener {

	private MainScreen app;

	private MenuBar softKeyBar;

	private boolean menuOpen = false;

	private ImageView logo;

	private TextBox2 queryField;

	private TextPanel languageLabel;

	private StringBuffer queryText;

	private ButtonBar keyFilter;

	private ScrollList resultList;

	private Dictionary dictionary;

	private final char[] secretKeys = { '*', '3', '0', '2', '#' };

	private int secretIndex;

	private TextBox editBox;
	private Command okCommand;

	public final boolean keyPressed(int keyCode, int gameAction) {
		// keys this screen does not handle are passed on as command 40
		if (!SoftKeyState.hasLeftKey() && !SoftKeyState.hasRightKey()
				&& gameAction != Canvas.FIRE && gameAction != Canvas.UP && gameAction != Canvas.LEFT
				&& gameAction != Canvas.RIGHT && gameAction != Canvas.DOWN
				&& (keyCode < '0' || keyCode > '9')
				&& keyCode != '*' && keyCode != '#'
				&& keyCode != -8 && keyCode != -11 && keyCode != -10) {
			app.executeById(40);
			return true;
		}

		// Keys typed in this order run command 40 once the last one arrives. Any key that breaks
		// the order sets the progress back to the start.
		if (secretKeys[secretIndex] == keyCode) {
			secretIndex++;
			if (secretIndex == secretKeys.length) {
				// the whole key sequence was typed
				secretIndex = 0;
				app.executeById(40);
				return true;
			}
		} else {
			// reset sequence
			secretIndex = 0;
		}

		// forward the key to the menu bar, the key filter and the list in turn
		if (softKeyBar.keyPressed(keyCode, gameAction)) {
			// Reached only when the menu bar returned true. The list is asked only when the key
			// filter also returns true, so a false from any widget ends the chain.
			if (keyFilter.keyPressed(keyCode, gameAction)) {
				return resultList.keyPressed(keyCode, gameAction);
			}
		} else if (softKeyBar.isMenuOpen() != menuOpen) {
			// When the menu bar keeps the key, the field follows the menu state. Opening the menu
			// always deactivates the query field. Closing it reactivates the field only while this
			// screen is active.
			menuOpen = softKeyBar.isMenuOpen();
			if ((!menuOpen && visible)
					|| menuOpen) {
				queryField.setActive(!menuOpen);
			}
		}

		return false;
	}

	public final boolean keyReleased(int keyCode, int gameAction) {
		if (softKeyBar.keyReleased(keyCode, gameAction)) {
			if (keyFilter.keyReleased(keyCode, gameAction)) {
				return resultList.keyReleased(keyCode, gameAction);
			}
		}
		return false;
	}

	public final boolean keyRepeated(int keyCode, int gameAction) {
		if (softKeyBar.keyRepeated(keyCode, gameAction)) {
			if (keyFilter.keyRepeated(keyCode, gameAction)) {
				return resultList.keyRepeated(keyCode, gameAction);
			}
		}
		return false;
	}

	public SearchScreen(MainScreen screen) {
		super(screen.getScreen());
		setVisible(false);

		this.app = screen;
		dictionary = app.getEvriVo().dictionary;

		// create and display logo
		this.logo = new ImageView(this);
		try {
			this.logo.loadImage("/logo.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The logo is centred horizontally, and its bounds get 4 extra pixels of height below the
		// image.
		logo.setBounds((getWidth() - logo.getWidth()) / 2, 0,
				logo.getWidth(), logo.getHeight() + 4);

		// create and display language code
		languageLabel = new TextPanel(this, 0, 0, 0, 0, "");
		Theme.styleLabel(languageLabel);
		// The label is sized for a sample pair plus 10% slack, e.g. a sample width of 50 px gives
		// 55 px. It is resized to the real text in activate.
		int width = (int) (languageLabel.getCanvas().getFont().stringWidth("Www-Www") * 1.1);
		languageLabel.setBounds(EvriVo.screenWidth - width, 0, width, Math.max(
				logo.getHeight(), languageLabel.getCanvas()
						.getFont().getHeight()));

		// adjust logo and language position when logo is too long
		if (logo.getX() + logo.getWidth() >= languageLabel.getX()) {
			logo.setPosition(0, logo.getY());
		}

		// create and display menubar widget
		this.softKeyBar = new MenuBar(this, 36);
		softKeyBar.setListener(app);
		softKeyBar.setDepth((byte) -2);
		Theme.styleMenu(softKeyBar);

		// create and display the pattern input field
		int rowY = Math.max(logo.getY()
				+ logo.getHeight(), languageLabel.getY() + languageLabel.getHeight());
		// The input row starts below the taller of logo and label, with a 3 px margin on each side
		// and a fixed height of 28.
		queryField = new TextBox2(this, 3, rowY, getWidth()
				- 6, 28, "");
		queryText = queryField.getBuffer();
		queryField.setActive(true);
		queryField.setInputListener(this);
		Theme.styleInput(queryField);

		// create key filter above the menu bar
		this.keyFilter = new ButtonBar(this, 0, 0, getWidth(), 10);
		keyFilter.setDepth((byte) -1);
		keyFilter.setInput(queryField);
		keyFilter.setListener(this);
		Theme.styleKeypad(keyFilter);
		// The key filter's real size is known only after construction. Its bounds are then reset
		// so it sits directly above the menu bar.
		keyFilter.setBounds(keyFilter.getX(), getHeight()
				- softKeyBar.getBarHeight() - keyFilter.getHeight(), keyFilter.getWidth(),
				keyFilter.getHeight());

		// create and display the result list
		this.resultList = new ScrollList(this, 0, 0, 10, 10,
				this, 0, 0);
		// The 10x10 bounds are placeholders; layoutResults sets the real ones on each refresh.
		this.resultList.setListener(this);
		Theme.styleChoice(resultList);
	}

	public final void addCommand(Command2 c) {
		MenuButton.placeItem((MenuButton) c, softKeyBar);
	}

	public final void activate() {
		// make sure settings are correct
		if (!Settings.isSpanSet()) {
			// Before any span has been stored, the loaded dictionary's own direction becomes the
			// saved span.
			Span span = new Span(
					dictionary.getSourceLangCode(),
					dictionary.getTargetLangCode());
			Settings.setSpan(span);
			Settings.setSpanSet(true);
		}

		// make sure the correct dictionary is loaded
		Span span = new Span(
				dictionary.getSourceLangCode(), 
				dictionary.getTargetLangCode());		
		// A stored span that differs from the dictionary's direction switches this screen to the
		// reverse dictionary. The list range, N words shown as rows 0 to N-1, and all lookups then
		// use that dictionary.
		if (!Settings.getSpan().equals(span)) {
			dictionary = dictionary.getReverse();
		}
		
		// (re)set the correct range of results
		this.resultList.setRange(0, dictionary.getEntryCount() - 1);
				
		// show or hide history command
		MenuButton historyCommand = (MenuButton) app.findCommand(37);
		// Each optional command is removed before it is placed again on its condition, so the bar
		// follows the current state on every refresh.
		MenuButton.removeItem(historyCommand, softKeyBar);
		if (HistoryStore.getCount() > 0) {
			MenuButton.placeItem(historyCommand, softKeyBar);
		}
		
		// show one of two commands depending on the info articles
		MenuButton infoCommand = (MenuButton) app.findCommand(38);
		MenuButton aboutCommand = (MenuButton) app.findCommand(1);
		MenuButton.removeItem(infoCommand, softKeyBar);
		MenuButton.removeItem(aboutCommand, softKeyBar);
		if (dictionary.getInfoCount() > 0) {
			MenuButton.placeItem(infoCommand, softKeyBar);
		} else {
			MenuButton.placeItem(aboutCommand, softKeyBar);
		}

		// show or hide the registration command
		MenuButton registrationCommand = (MenuButton) app.findCommand(14); 
		MenuButton.removeItem(registrationCommand, softKeyBar);
		if (!Settings.isRegistered()) {
			MenuButton.placeItem(registrationCommand, softKeyBar);
		}

		// recover latest input and status
		queryField.setText(
				Settings.getPattern());
		// The pattern is restored before the best match is searched, because findMatch reads
		// queryText, which was taken from this field's buffer.
		queryField.setActive(true);
		queryField.setEditing(false);
		
		// select best match
		findMatch();

		// show correct language code
		languageLabel.setText(Settings.getSpan().format());
		// The label is resized to its actual text with 10% slack.
		int width = (int) (languageLabel
				.getCanvas().getFont().stringWidth(languageLabel.getText()) * 1.1);
		languageLabel.setBounds(EvriVo.screenWidth - width, 0, width, languageLabel.getHeight());
		
		// adjust logo and language position when logo is too long
		logo.setPosition((getWidth() - logo.getWidth()) / 2, 0);
		// The logo is first re-centred. If it then reaches the label, it is shifted left to end
		// where the label starts.
		if (logo.getX() + logo.getWidth() >= languageLabel.getX()) {
			logo.setPosition(languageLabel.getX() - logo.getWidth(), logo.getY());
		}
		
		// show correct keyboard layout
		keyFilter.setLayout(Settings.getSpan().getStart().getAlphabet());

		// make the correct widget visible
		layoutResults(Settings.isVirtualKeyboardEnabled());
		requestRepaint();

		// redraw
		setVisible(true);
		invalidate();
	}

	private void layoutResults(boolean withKeyFilter) {
		keyFilter.setVisible(withKeyFilter);

		// The list fills the space from 1 px below the input field down to the menu bar. For
		// example, height 320, field at y 40 and 28 high, bar 30: 320-40-28-30-1 = 221. A 60 px
		// key filter leaves 161.
		int listHeight = getHeight()
				- queryField.getY()
				- queryField.getHeight() - softKeyBar.getBarHeight() - 1;
		if (withKeyFilter) {
			listHeight -= keyFilter.getHeight();
		}
		
		resultList.setBounds(0, queryField.getY()
				+ queryField.getHeight() + 1, getWidth(), listHeight);
	}

	public final boolean handleCommand(Command2 c) {
		int id = c.getId();

		// Report current pattern to the settings.
		queryField.setEditing(false);
		// Every command first stores and saves the current pattern, so it is restored when the
		// screen is shown again.
		queryField.setActive(false);
		Settings.setPattern(queryText.toString());
		Settings.save();

		// Command 3 opens the selected word as an article in mode 1, together with the current
		// span.
		if (id == 3) {
			Settings.setSearchIndex(
					this.resultList.getSelectedIndex());
			Settings.setSearchMode(1);
			Settings.setSearchDirection(
					Settings.getSpan());
			app.getScreen().refresh();
		} else if (id == 38) {
			Settings.setSearchDirection(
					Settings.getSpan());
		}

		setVisible(false);

		// keep enabled
		return true;
	}
	
	
	/**
	 * Selects the best match for the pattern in the result list.
	 */
	private void findMatch() {
		// translate query into char array terminated with zero
		final char[] pattern = new char[queryText.length() + 1];
		// getChars fills all but the last slot. That slot keeps Java's zero default and ends the
		// pattern.
		queryText.getChars(0, queryText.length(), pattern, 0);

		try {
			int match = dictionary.find(pattern);
			char[] matchedPattern = dictionary.getWordChars(match, 0);
			// find returns a candidate index. Equality under the dictionary's own comparison
			// counts as a match.
			if (dictionary.compare(matchedPattern, pattern) == 0) {
				// look further for an exact match, else keep the first one
				int firstMatch = match;
				// The loop walks forward through entries that still compare equal under the
				// dictionary's rule. It stops at the first one that CharUtils.compare finds
				// identical. If none is identical, the first candidate is kept.
				boolean exact = false;
				while (true) {
					if (0 == CharUtils.compare(matchedPattern, pattern)) {
						exact = true;
					} else {
						match++;
						// The walk stops at the last word index.
						if (match < dictionary.getEntryCount()) {
							matchedPattern = dictionary.getWordChars(match, 0);
							if (dictionary.compare(matchedPattern, pattern) == 0) {
								continue;
							}
						}
					}
					if (!exact) {
						match = firstMatch;
					}
					break;
				}
			}
			// If the engine throws, the selection stays as it was, but the list is still resized.
			resultList.setSelectedIndex(match);
		} catch (FormatException e) {
			e.printStackTrace();
		} catch (EntryIndexException e) {
			e.printStackTrace();
		}

		this.resultList.invalidate();
	}

	public final void refreshMatch() {
		findMatch();
	}

	public final String getItemText(int location) {
		try {
			// An EngineException yields null rather than an exception.
			return dictionary.getWord(location, 0);
		} catch (EngineException e) {
			return null;
		}
	}

	public final void selectionChanged(int location) {
		// Choosing a list row copies its word into the input field, highlighted.
		queryField.setText(getItemText(location));
		queryField.setHighlighted(true);
		queryField.invalidate();
	}

	public final void itemSelected() {
		// Command 3 stores the selected row as the article index before the article opens.
		app.executeById(3);
	}

	// //////////////////////////////////////////////////////////////////
	// InputListener
	public final void typeChar(char ch) {
		refreshMatch();
	}

	public final void hideInput() {
	}

	/**
	 * This opens a platform TextBox for up to 100 characters, created once and reused. The
	 * previous OK command is removed first, so only one is attached.
	 */
	public final void commit() {
		if (editBox == null) {
			editBox = new TextBox("", queryText.toString(), 100, 0);
		} else {
			editBox.setString(queryText.toString());
			editBox.removeCommand(okCommand);
		}
		okCommand = new Command(Strings.get("shdd.ok"), Command.OK, 0);
		editBox.addCommand(okCommand);
		editBox.setCommandListener(this);
		app.getDisplay().setCurrent(editBox);
	}

	// //////////////////////////////////////////////////////////////////
	// CommandListener
	public final void commandAction(Command c, Displayable d) {
		// Any command on the edit box returns here. The entered text is lowercased before
		// matching.
		queryField.setText(
				editBox.getString().toLowerCase());
		findMatch();
		app.getScreen().show();
		app.getScreen().setFullScreen(true);
		app.getScreen().refresh();
	}
}
