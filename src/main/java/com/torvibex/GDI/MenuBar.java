package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.MainScreen;

/**
 * The soft-key bar at the bottom of its parent. Slot 0 is drawn on the left, slot 1 on the right;
 * each holds an item or a submenu of items. The soft key whose code an item carries runs it
 * through the listener (on release), or opens the slot's submenu, where up/down move and fire
 * runs the chosen item. While a submenu is open the bar covers its whole parent and keeps every
 * key.
 */
public class MenuBar extends Widget
{
	private static final int SLOTS = 2;

	private MainScreen listener;
	private final MenuItem[] items = new MenuItem[SLOTS];
	private final Vector[] subItems = new Vector[SLOTS];
	private int openSlot = -1;
	private int selected;
	private int pressedSlot = -1;
	private boolean firePressed;

	// the bar and its buttons
	private Font font = FontProvider.getDefaultFont();
	private boolean useLineSpacing;
	private double lineSpacing = 1.0;
	private int buttonMargin, buttonPaddingX, buttonPaddingY, minItemWidth;
	private boolean floating;
	private int buttonColor = 0xFFFFFF, buttonPressedColor, buttonInactiveColor = 0xFFFFFF, buttonSelectedColor;
	private int buttonTextColor, buttonPressedTextColor = 0xFFFFFF, buttonInactiveTextColor = 0x808080, buttonSelectedTextColor = 0xFFFFFF;

	// the submenu; its frame is drawn in the button color
	private Font itemFont = FontProvider.getDefaultFont();
	private int paddingX, paddingY, horizontalBorder, verticalBorder;
	private int itemPaddingX, itemPaddingY, itemBorder, itemSpacing;
	private int itemColor = 0xFFFFFF, itemSelectedColor, itemTextColor, itemSelectedTextColor = 0xFFFFFF;
	private int itemDisabledColor = 0x808080, itemDisabledSelectedColor = 0xC0C0C0;

	/**
	 * @param _anchor where the bar sits; every caller passes Graphics.BOTTOM | Graphics.LEFT, the
	 *            only place the bar takes
	 */
	public MenuBar(Container _parent, int _anchor)
	{
		super(_parent, 0, 0, 0, 0);
		layout();
	}

	/**
	 * Items run through the listener's onMenuItemSelected; without a listener they are drawn
	 * disabled.
	 */
	public final void setListener(MainScreen _listener)
	{
		listener = _listener;
	}

	public final int getSlotCount()
	{
		return SLOTS;
	}

	public final MenuItem[] getItems()
	{
		return items;
	}

	/**
	 * One entry per slot, null where the slot has no submenu.
	 */
	public final Vector[] getSubItems()
	{
		return subItems;
	}

	public final void setItem(int _slot, MenuItem _item)
	{
		items[_slot] = _item;
	}

	/**
	 * Submenus keep their items in ascending priority.
	 */
	public final void addSubItem(int _slot, MenuItem _item)
	{
		if (subItems[_slot] == null)
			subItems[_slot] = new Vector();

		Vector v = subItems[_slot];
		int i = 0;

		while (i < v.size() && ((MenuItem)v.elementAt(i)).priority <= _item.priority)
			++i;

		v.insertElementAt(_item, i);
	}

	/**
	 * A submenu left empty goes away.
	 */
	public final void removeSubItem(int _slot, MenuItem _item)
	{
		Vector v = subItems[_slot];

		if (v == null)
			return;

		v.removeElement(_item);

		if (v.size() == 0)
		{
			subItems[_slot] = null;

			if (openSlot == _slot)
				closeMenu();
		}
		else if (selected >= v.size())
			selected = v.size() - 1;
	}

	public final boolean isMenuOpen()
	{
		return openSlot != -1;
	}

	public final int getBarHeight()
	{
		return getTextHeight() + 2 * buttonPaddingY;
	}

	private int getTextHeight()
	{
		return useLineSpacing ? (int)(font.getHeight() * lineSpacing) : font.getHeight();
	}

	/**
	 * Closed, the bar is a strip at the bottom of the parent; open, it covers the whole parent.
	 */
	private void layout()
	{
		int barHeight = getBarHeight();

		if (openSlot == -1)
			setBounds(0, parent.height - barHeight, parent.width, barHeight);
		else
			setBounds(0, 0, parent.width, parent.height);
	}

	private void openMenu(int _slot)
	{
		openSlot = _slot;
		selected = 0;
		layout();
		requestRepaint();
	}

	private void closeMenu()
	{
		invalidate();
		openSlot = -1;
		firePressed = false;
		layout();
		requestRepaint();
	}

	private int findSlot(int _keyCode)
	{
		for (int i = 0; i < SLOTS; ++i)
		{
			if (items[i] != null && items[i].keyCode == _keyCode)
				return i;
		}

		return -1;
	}

	private void run(MenuItem _item)
	{
		if (listener != null)
			listener.onMenuItemSelected(_item);
	}

	public boolean keyPressed(int _keyCode, int _gameAction)
	{
		int slot = findSlot(_keyCode);

		if (openSlot != -1)
		{
			if (slot != -1)
				closeMenu();
			else if (_gameAction == Canvas.FIRE)
				firePressed = true;
			else
				moveSelection(_gameAction);

			return false;
		}

		pressedSlot = -1;

		if (slot == -1)
			return true;

		if (subItems[slot] != null)
			openMenu(slot);
		else
		{
			pressedSlot = slot;
			requestRepaint();
		}

		return false;
	}

	public boolean keyRepeated(int _keyCode, int _gameAction)
	{
		if (openSlot != -1)
		{
			moveSelection(_gameAction);
			return false;
		}

		return findSlot(_keyCode) == -1;
	}

	public boolean keyReleased(int _keyCode, int _gameAction)
	{
		if (openSlot != -1)
		{
			if (firePressed && _gameAction == Canvas.FIRE)
			{
				MenuItem item = (MenuItem)subItems[openSlot].elementAt(selected);
				closeMenu();
				run(item);
			}

			return false;
		}

		int slot = findSlot(_keyCode);

		if (slot == -1)
			return true;

		if (slot == pressedSlot)
		{
			pressedSlot = -1;
			requestRepaint();
			run(items[slot]);
		}

		return false;
	}

	private void moveSelection(int _gameAction)
	{
		int n = subItems[openSlot].size();

		if (_gameAction == Canvas.UP)
			selected = (selected + n - 1) % n;
		else if (_gameAction == Canvas.DOWN)
			selected = (selected + 1) % n;
		else
			return;

		requestRepaint();
	}

	public boolean paintContent()
	{
		int barHeight = getBarHeight();
		int barY = height - barHeight;

		if (!floating)
		{
			canvas.setColor(buttonColor);
			canvas.fillRect(0, barY, width, barHeight);
		}

		canvas.setFont(font);

		for (int i = 0; i < SLOTS; ++i)
		{
			if (items[i] == null)
				continue;

			int w = getButtonWidth(items[i]);
			int bx = i == 0 ? buttonMargin : width - buttonMargin - w;
			int back = buttonColor, text = buttonTextColor;

			if (i == pressedSlot)
			{
				back = buttonPressedColor;
				text = buttonPressedTextColor;
			}
			else if (i == openSlot)
			{
				back = buttonSelectedColor;
				text = buttonSelectedTextColor;
			}
			else if (openSlot != -1)
			{
				back = buttonInactiveColor;
				text = buttonInactiveTextColor;
			}

			canvas.setColor(back);
			canvas.fillRect(bx, barY, w, barHeight);
			canvas.setColor(text);
			canvas.drawString(items[i].text, bx + (w - font.stringWidth(items[i].text)) / 2,
					barY + buttonPaddingY + (getTextHeight() - font.getHeight()) / 2);
		}

		if (openSlot != -1)
			paintMenu(barY);

		return true;
	}

	private int getButtonWidth(MenuItem _item)
	{
		return Math.max(minItemWidth, font.stringWidth(_item.text) + 2 * buttonPaddingX);
	}

	/**
	 * The submenu stands on the bar, on the side of its slot.
	 */
	private void paintMenu(int _barY)
	{
		Vector v = subItems[openSlot];
		int n = v.size();
		int itemWidth = minItemWidth;

		for (int i = 0; i < n; ++i)
			itemWidth = Math.max(itemWidth, itemFont.stringWidth(((MenuItem)v.elementAt(i)).text) + 2 * itemPaddingX + 2 * itemBorder);

		int itemHeight = itemFont.getHeight() + 2 * itemPaddingY + 2 * itemBorder;
		int w = itemWidth + 2 * paddingX + 2 * verticalBorder;
		int h = n * itemHeight + (n - 1) * itemSpacing + 2 * paddingY + 2 * horizontalBorder;
		int mx = openSlot == 0 ? buttonMargin : width - buttonMargin - w;
		int my = _barY - h;
		// A menu taller than the space above the bar moves down to keep the chosen item in view,
		// and what falls behind the bar is clipped away.
		int chosenY = my + horizontalBorder + paddingY + selected * (itemHeight + itemSpacing);

		if (chosenY < 0)
			my -= chosenY;

		Graphics g = canvas.graphics;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(0, 0, width, _barY);

		canvas.setColor(buttonColor);
		canvas.fillRect(mx, my, w, h);
		canvas.setColor(itemColor);
		canvas.fillRect(mx + verticalBorder, my + horizontalBorder, w - 2 * verticalBorder, h - 2 * horizontalBorder);
		canvas.setFont(itemFont);

		int ix = mx + verticalBorder + paddingX;
		int iy = my + horizontalBorder + paddingY;

		for (int i = 0; i < n; ++i)
		{
			MenuItem item = (MenuItem)v.elementAt(i);
			boolean sel = i == selected;

			canvas.setColor(buttonColor);
			canvas.fillRect(ix, iy, itemWidth, itemHeight);
			canvas.setColor(sel ? itemSelectedColor : itemColor);
			canvas.fillRect(ix + itemBorder, iy + itemBorder, itemWidth - 2 * itemBorder, itemHeight - 2 * itemBorder);

			if (listener != null)
				canvas.setColor(sel ? itemSelectedTextColor : itemTextColor);
			else
				canvas.setColor(sel ? itemDisabledSelectedColor : itemDisabledColor);

			canvas.drawString(item.text, ix + itemBorder + itemPaddingX, iy + itemBorder + itemPaddingY);
			iy += itemHeight + itemSpacing;
		}

		g.setClip(cx, cy, cw, ch);
	}

	public final void setFont(Font _font)
	{
		font = _font;
		layout();
	}

	public final void setUseLineSpacing(boolean _use)
	{
		useLineSpacing = _use;
		layout();
	}

	public final void setLineSpacing(double _spacing)
	{
		lineSpacing = _spacing;
		layout();
	}

	public final void setButtonMargin(int _margin)
	{
		buttonMargin = _margin;
	}

	public final void setButtonPaddingX(int _padding)
	{
		buttonPaddingX = _padding;
	}

	public final void setButtonPaddingY(int _padding)
	{
		buttonPaddingY = _padding;
		layout();
	}

	public final void setMinItemWidth(int _width)
	{
		minItemWidth = _width;
	}

	/**
	 * A floating bar draws only its buttons; otherwise the whole strip is filled in the button
	 * color.
	 */
	public final void setFloating(boolean _floating)
	{
		floating = _floating;
	}

	public final void setButtonColor(int _color)
	{
		buttonColor = _color;
	}

	public final void setButtonPressedColor(int _color)
	{
		buttonPressedColor = _color;
	}

	/** The other buttons while a submenu is open. */
	public final void setButtonInactiveColor(int _color)
	{
		buttonInactiveColor = _color;
	}

	/** The button whose submenu is open. */
	public final void setButtonSelectedColor(int _color)
	{
		buttonSelectedColor = _color;
	}

	public final void setButtonTextColor(int _color)
	{
		buttonTextColor = _color;
	}

	public final void setButtonPressedTextColor(int _color)
	{
		buttonPressedTextColor = _color;
	}

	public final void setButtonInactiveTextColor(int _color)
	{
		buttonInactiveTextColor = _color;
	}

	public final void setButtonSelectedTextColor(int _color)
	{
		buttonSelectedTextColor = _color;
	}

	public final void setItemFont(Font _font)
	{
		itemFont = _font;
	}

	public final void setPaddingX(int _padding)
	{
		paddingX = _padding;
	}

	public final void setPaddingY(int _padding)
	{
		paddingY = _padding;
	}

	public final void setHorizontalBorder(int _border)
	{
		horizontalBorder = _border;
	}

	public final void setVerticalBorder(int _border)
	{
		verticalBorder = _border;
	}

	public final void setItemPaddingX(int _padding)
	{
		itemPaddingX = _padding;
	}

	public final void setItemPaddingY(int _padding)
	{
		itemPaddingY = _padding;
	}

	public final void setItemBorder(int _border)
	{
		itemBorder = _border;
	}

	public final void setItemSpacing(int _spacing)
	{
		itemSpacing = _spacing;
	}

	public final void setItemColor(int _color)
	{
		itemColor = _color;
	}

	public final void setItemSelectedColor(int _color)
	{
		itemSelectedColor = _color;
	}

	public final void setItemTextColor(int _color)
	{
		itemTextColor = _color;
	}

	public final void setItemSelectedTextColor(int _color)
	{
		itemSelectedTextColor = _color;
	}

	public final void setItemDisabledColor(int _color)
	{
		itemDisabledColor = _color;
	}

	public final void setItemDisabledSelectedColor(int _color)
	{
		itemDisabledSelectedColor = _color;
	}
}
