package unnamed;

import com.torvibex.GDI.ItemSource;
import com.torvibex.GDI.ListListener;
import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.ScrollList;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;
import com.evrivo.engine.Dictionary;
import com.evrivo.engine.FormatException;

public final class InfoScreen extends Widget implements State,
		ItemSource, ListListener {

	private MainScreen app;

	private MenuBar softKeyBar;

	private ScrollList resultList;

	public final boolean keyPressed(int keyCode, int gameAction) {
		return resultList.keyPressed(keyCode, gameAction);
	}

	public final boolean keyReleased(int keyCode, int gameAction) {
		return resultList.keyReleased(keyCode, gameAction);
	}

	public final boolean keyRepeated(int keyCode, int gameAction) {
		return resultList.keyRepeated(keyCode, gameAction);
	}

	public InfoScreen(MainScreen screen) {
		super(screen.getScreen());
		setVisible(false);

		this.app = screen;

		// create and display menubar widget
		this.softKeyBar = new MenuBar(this, 36);
		softKeyBar.setListener(app);
		softKeyBar.requestRepaint();
		softKeyBar.setDepth((byte) -2);
		Theme.styleMenu(softKeyBar);

		// create and display title
		final TextPanel title = new TextPanel(
				this, 0, 0, getWidth(), 10, 
				Strings.get("shdd.info"));
		Theme.styleTitle(title);

		// create and display content
		int resultListHeight = getHeight() - softKeyBar.getBarHeight()
				- title.getY() - title.getHeight();
		this.resultList = new ScrollList(this, 0, title.getY() + title.getHeight(), 
				getWidth(), resultListHeight, this, 0, 0);
		this.resultList.setListener(this);
		Theme.styleChoice(resultList);
	}

	public final void addCommand(Command2 c) {
		MenuButton.placeItem((MenuButton) c, softKeyBar);
	}

	public final void activate() {
		Dictionary dictionary = app.getEvriVo().dictionary;

		// use the dictionary direction the articles were opened with
		Span input = new Span(dictionary.getSourceLangCode(),
				dictionary.getTargetLangCode());
		// This uses the direction stored for the lookup (the search direction), which is not
		// necessarily the current span.
		if (!Settings.getSearchDirection().equals(input)) {
			dictionary = dictionary.getReverse();
		}

		// row 0 is the about entry, followed by the info articles
		this.resultList.setRange(0, dictionary.getInfoCount());

		// reset result list
		this.resultList.setSelectedIndex(0);

		// toggle bars
		softKeyBar.requestRepaint();

		// redraw
		setVisible(true);
		invalidate();
	}

	public final boolean handleCommand(Command2 c) {
		// The screen hides on every command, including ones that return true.
		setVisible(false);
		int commandId = c.getId();

		if (commandId == 21) {
			int listIndex = this.resultList
					.getSelectedIndex();
			// Row 0 is the about entry and runs command 16.
			if (listIndex == 0) {
				app.executeById(16);
				return false;
			}

			// Rows after 0 map to info articles one lower, e.g. row 3 opens info article 2.
			Settings.setSearchIndex(listIndex - 1);
			Settings.setSearchMode(2);
			app.getScreen().refresh();
			app.executeById(17);
			return false;
		}

		// keep enabled
		return true;
	}

	// //////////////////////////////////////////////////////////////////
	// ItemSource

	public final String getItemText(int row) {
		if (row == 0) {
			return Strings.get("shdd.about");
		}

		Dictionary dictionary = app.getEvriVo().dictionary;

		Span input = new Span(dictionary.getSourceLangCode(),
				dictionary.getTargetLangCode());
		// The same reversal as activate keeps the titles in line with the row count.
		if (!Settings.getSearchDirection().equals(input)) {
			dictionary = dictionary.getReverse();
		}

		String text = null;
		try {
			// A FormatException leaves the title null.
			text = dictionary.getInfoTitle(row - 1);
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return text;
	}

	public final void selectionChanged(int row) {
	}

	// //////////////////////////////////////////////////////////////////
	// ListListener

	public final void itemSelected() {
		app.executeCommand(app.findCommand(21));
	}
}
