/*
 * Shows a full-screen list of translation directions under a title, above a bottom menu bar whose
 * selections go to MainScreen. activate reads the current span from Settings and, only when the
 * engine dictionary has a reverse part, also keeps its reversed span. getItemText reads both
 * fields, so activate must run before the list asks for rows. Select (21) either keeps the current
 * direction, switches Settings to the reversed span, or hands over to command 16 on MainScreen.
 */
package unnamed;

import com.torvibex.GDI.ItemSource;
import com.torvibex.GDI.ListListener;
import com.torvibex.GDI.ScrollList;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;
import com.evrivo.engine.Dictionary;

import javax.microedition.lcdui.Graphics;

/**
 * Statefull directions picker.
 */
public final class DictionaryPicker extends Widget implements State, ItemSource, ListListener
{
	private com.torvibex.GDI.MenuBar bar;
	private Span current;
	private Span reversed;
	private MainScreen mainScreen;
	private ScrollList list;

	/**
	 * Key events go to the list only; the title and bar receive none.
	 */
	public final boolean keyPressed(int keyCode, int gameAction)
	{
		return list.keyPressed(keyCode, gameAction);
	}

	public final boolean keyReleased(int keyCode, int gameAction)
	{
		return list.keyReleased(keyCode, gameAction);
	}

	public final boolean keyRepeated(int keyCode, int gameAction)
	{
		return list.keyRepeated(keyCode, gameAction);
	}

	public DictionaryPicker(MainScreen main)
	{
		super(main.getScreen());
		setVisible(false);
		mainScreen = main;
		this.bar = new com.torvibex.GDI.MenuBar(this, Graphics.BOTTOM | Graphics.LEFT);
		bar.setListener(main);
		bar.requestRepaint();
		bar.setDepth((byte)-2);
		Theme.styleMenu(bar);

		// prepare title
		TextPanel title = new TextPanel(this, 0, 0, getWidth(), 10, Strings.get("shdd.directions"));
		Theme.styleTitle(title);
		// The list takes the space between the title's bottom edge and the menu bar: screen height
		// minus bar height minus title bottom.
		int listHeight = getHeight() - bar.getBarHeight();
		listHeight -= title.getY() + title.getHeight();
		// prepare list
		list = new ScrollList(this, 0, title.getY() + title.getHeight(), getWidth(), listHeight, this, 0, 0);
		list.setListener(this);
		Theme.styleChoice(list);
	}

	public final void addCommand(Command2 item)
	{
		MenuButton.placeItem((MenuButton)item, bar);
	}

	public final void activate()
	{
		Dictionary dictionary = mainScreen.getEvriVo().dictionary;
		// Both spans are refreshed on each activation, so a direction changed elsewhere shows up
		// the next time the picker opens.
		this.current = Settings.getSpan();
		if (dictionary.getReverse() != null)
			this.reversed = this.current.reverse();
		else
			this.reversed = null;

		// update list content
		list.setRange(0, reversed == null ? 1 : 2);
		list.setSelectedIndex(0);

		bar.requestRepaint();

		setVisible(true);
		invalidate();
	}

	public final boolean handleCommand(Command2 command)
	{
		int code = command.getId();
		if (code == 21)
		{
			// Row 0 is the current direction, so choosing it only hides the picker; row 1 switches
			// only when a reversed span exists.
			int index = list.getSelectedIndex();
			if (index == 0)
			{
				setVisible(false);
				return true;
			}
			if (index == 1)
			{
				if (reversed != null)
				{
					Settings.setSpan(reversed);
					setVisible(false);
					return true;
				}
			}
			// no direction to switch to: run the other-dictionary transition
			mainScreen.executeById(16);
			return false;
		}
		// Any command other than 21 closes the picker and counts as handled.
		setVisible(false);
		return true;
	}

	public final String getItemText(int index)
	{
		switch (index)
		{
			case 0 : return current.formatLocalized();
			case 1 : return reversed != null ? reversed.formatLocalized() : Strings.get("IDS_OTHER_DICTIONARY");
		}
		// Rows past 1 get the same other-dictionary label as row 1 without a reverse.
		return Strings.get("IDS_OTHER_DICTIONARY");
	}

	public final void selectionChanged(int newIndex)
	{
	}

	public final void itemSelected()
	{
		// Choosing a row acts as select (21) on it.
		mainScreen.executeCommand(mainScreen.findCommand(21));
	}

}
