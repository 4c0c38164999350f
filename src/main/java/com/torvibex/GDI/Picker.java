package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Shows one choice out of a Vector of strings between two arrow marks; left and right step
 * through the choices, wrapping at either end. The arrow of the key held down is drawn in the
 * highlight colour until its release.
 */
public final class Picker extends Widget
{
	private Vector items;
	private int selectedIndex;
	/** -1 while left is held, 1 while right is held, else 0. */
	private int pressedSide;
	/** How a too long choice is drawn: Painter.drawWrappedString's style. */
	private final int textStyle;

	private boolean useLineSpacing;
	private double lineSpacing = 1;
	private int paddingX = 2, paddingY = 1;
	private int outerBorderColor = 0xFFFFFF, innerBorderColor = 0xC0C0C0, textColor = 0x000000;
	private int markColor = 0x0000FF, markBackgroundColor = 0xFFFFFF, highlightColor = 0x8080FF;

	public Picker(Container _parent, int _x, int _y, int _w, int _h, int _textStyle)
	{
		super(_parent, _x, _y, _w, _h);

		textStyle = _textStyle;
	}

	/**
	 * A one-pixel outer border around the inner colour; square marks as high as the inside less the
	 * vertical padding sit at the horizontal padding from the sides, the choice centred between.
	 */
	public boolean paintContent()
	{
		Font font = canvas.getFont();

		canvas.setColor(outerBorderColor);
		canvas.fillRect(0, 0, width, height);
		canvas.setColor(innerBorderColor);
		canvas.fillRect(1, 1, width - 2, height - 2);

		int size = height - 2 * (1 + paddingY);
		int left = 1 + paddingX;
		int right = width - 1 - paddingX - size;

		drawMark(left, 1 + paddingY, size, -1);
		drawMark(right, 1 + paddingY, size, 1);

		if (items == null || selectedIndex >= items.size())
			return true;

		String choice = (String)items.elementAt(selectedIndex);
		int textLeft = left + size + paddingX;
		int room = right - paddingX - textLeft;
		int w = font.stringWidth(choice);
		int x = w < room ? textLeft + (room - w) / 2 : textLeft;

		canvas.setColor(textColor);
		canvas.drawWrappedString(choice, x, (height - font.getHeight()) / 2, room - (x - textLeft), font.getHeight(), textStyle);

		return true;
	}

	private void drawMark(int _x, int _y, int _size, int _side)
	{
		canvas.setColor(markBackgroundColor);
		canvas.fillRect(_x, _y, _size, _size);

		int near = _size / 4;
		int tip = _side < 0 ? _x + near : _x + _size - 1 - near;
		int back = _side < 0 ? _x + _size - 1 - near : _x + near;

		canvas.setColor(_side == pressedSide ? highlightColor : markColor);
		canvas.fillTriangle(tip, _y + _size / 2, back, _y + near, back, _y + _size - 1 - near);
	}

	/**
	 * Left and right change the choice and are used; other keys are passed on.
	 */
	public boolean keyPressed(int _keyCode, int _gameAction)
	{
		int side = _gameAction == Canvas.LEFT ? -1 : _gameAction == Canvas.RIGHT ? 1 : 0;

		if (side == 0 || items == null || items.size() == 0)
			return true;

		selectedIndex = (selectedIndex + side + items.size()) % items.size();
		pressedSide = side;
		invalidate();
		return false;
	}

	public boolean keyReleased(int _keyCode, int _gameAction)
	{
		if (pressedSide == 0)
			return true;

		pressedSide = 0;
		invalidate();
		return false;
	}

	/**
	 * The Vector is kept, not copied, and the first choice is selected.
	 */
	public void setItems(Vector _items)
	{
		items = _items;
		selectedIndex = 0;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int _index)
	{
		selectedIndex = _index;
	}

	/**
	 * With line spacing on, the height follows the font like a TextBox2's.
	 */
	private void measure()
	{
		if (useLineSpacing)
			height = (int)(canvas.getFont().getHeight() * lineSpacing) + 2 * (paddingY + 1);
	}

	public void setUseLineSpacing(boolean _use)
	{
		useLineSpacing = _use;
		measure();
	}

	public void setLineSpacing(double _spacing)
	{
		lineSpacing = _spacing;
		measure();
	}

	public void setFont(Font _font)
	{
		canvas.setFont(_font);
		measure();
	}

	public void setPaddingX(int _padding)
	{
		paddingX = _padding;
	}

	public void setPaddingY(int _padding)
	{
		paddingY = _padding;
		measure();
	}

	public void setOuterBorderColor(int _color)
	{
		outerBorderColor = _color;
	}

	public void setInnerBorderColor(int _color)
	{
		innerBorderColor = _color;
	}

	public void setTextColor(int _color)
	{
		textColor = _color;
	}

	public void setMarkColor(int _color)
	{
		markColor = _color;
	}

	public void setMarkBackgroundColor(int _color)
	{
		markBackgroundColor = _color;
	}

	public void setHighlightColor(int _color)
	{
		highlightColor = _color;
	}
}
