package unnamed;

import com.torvibex.GDI.Container;
import com.torvibex.GDI.ItemSource;
import com.torvibex.GDI.ListListener;
import com.torvibex.GDI.ScrollList;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;
import com.evrivo.engine.Engine;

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
	 * Pointer events go to the list only; the title and bar receive none.
	 */
	public final boolean handlePointerPressed(int x, int y)
	{
		return list.handlePointerPressed(x, y);
	}

	public final boolean handlePointerReleased(int x, int y)
	{
		return list.handlePointerReleased(x, y);
	}

	public final boolean handlePointerDragged(int x, int y)
	{
		return list.handlePointerDragged(x, y);
	}

	public DictionaryPicker(MainScreen main)
	{
		super(main.getScreen());
		setFocusable(false);
		mainScreen = main;
		this.bar = new com.torvibex.GDI.MenuBar(this, Graphics.BOTTOM | Graphics.LEFT);
		bar.setController(main);
		bar.resetItems();
		bar.setAlignment((byte)-2);
		Theme.styleBar(bar);

		// prepare title
		TextPanel title;
		Container display = title = new TextPanel(this, 0, 0, getWidth(), 10, Strings.get("shdd.directions"));
		Theme.styleHeader(title);
		// The list fills the gap between title and bar. With height 200, bar 30 and a title at y 0
		// of height 10, the list starts at y 10 and is 160 high.
		int other = getHeight() - bar.getPreferredHeight();
		other -= display.getY() + display.getHeight();
		// prepare list
		list = new ScrollList(this, 0, display.getY() + display.getHeight(), getWidth(), other, this, 0, 0);
		list.setListener(this);
		Theme.styleChoice(list);
	}

	public final void styleItem(Command2 item)
	{
		MenuButton menu = (MenuButton)item;
		MenuButton.placeItem(menu, bar);
	}

	public final void show()
	{
		Engine engine = mainScreen.getEvriVo().engine;
		this.current = Settings.getDirection();
		if (engine.getSecondaryDictionary() != null)
			this.reversed = this.current.reverse();

		// update list content
		list.setRange(0, reversed == null ? 1 : 2);
		list.setSelectedIndex(0);

		bar.resetItems();

		setFocusable(true);
		resize();
	}

	public final boolean handleCommand(Command2 command)
	{
		int code = command.getId();
		// 21 is select. Row 0 keeps the current direction and row 1 switches to the reversal;
		// otherwise save (16) is run and false is returned. Any other command just closes the
		// picker.
		if (code == 21)
		{
			int index = list.getSelectedIndex();
			if (index == 0)
			{
				setFocusable(false);
				return true;
			}
			if (index == 1)
			{
				if (reversed != null)
				{
					Settings.setDirection(reversed);
					setFocusable(false);
					return true;
				}
			}
			// no direction to switch to: run the other-dictionary transition
			mainScreen.executeById(16);
			return false;
		}
		setFocusable(false);
		return true;
	}

	public final String getItemTitle(int index)
	{
		switch (index)
		{
			case 0 : return current.formatShort();
			case 1 : return reversed != null ? reversed.formatShort() : Strings.get("IDS_OTHER_DICTIONARY");
		}
		return Strings.get("IDS_OTHER_DICTIONARY");
	}

	public final void onIndexChanged(int newIndex)
	{
	}

	public final void goBack()
	{
		// Backing out acts as select on the highlighted row.
		mainScreen.executeCommand(mainScreen.findCommand(21));
	}

}
