package com.torvibex.GDI;

import javax.microedition.lcdui.Canvas;

/**
 * One-line text field: a box with an outer and an inner border around the text. Digit keys type
 * at the caret, the clear key and '#' delete before it, left and right move it. The key filter
 * types through typeChar: while the cursor is shown the last letter is still open, drawn marked,
 * and the next one replaces it. Focused or active, the field takes the focused colours; the caret
 * shows once it is edited. Also used as a plain label.
 */
public final class TextBox2 extends Widget
{
	/** Where the text starts inside the field, and how far the caret lies from there. */
	int innerLeft, caretOffset;

	private final StringBuffer text = new StringBuffer();
	private int caret, maxLength = Integer.MAX_VALUE;
	private boolean active, focused, editing, highlighted, cursorVisible;
	private InputListener inputListener;

	private boolean useLineSpacing;
	private double lineSpacing = 1;
	private int paddingX = 2, paddingY = 1, borderWidth = 1;
	private int outerBorderColor = 0xFFFFFF, innerBorderColor = 0xC0C0C0, textColor = 0x000000;
	private int focusedOuterBorderColor = 0x0000FF, focusedInnerBorderColor = 0x0000FF;
	private int focusedBackgroundColor = 0xFFFFFF, focusedTextColor = 0x000000, cursorColor = 0xFFFFFF;

	public TextBox2(Container _parent, int _x, int _y, int _w, int _h, String _text)
	{
		super(_parent, _x, _y, _w, _h);

		setText(_text);
	}

	/**
	 * Marked text (the whole of it, or the open letter) is drawn in the cursor colour over the
	 * focused inner border colour.
	 */
	public boolean paintContent()
	{
		boolean lit = focused || active;
		Font font = canvas.getFont();
		String s = text.toString();

		canvas.setColor(lit ? focusedOuterBorderColor : outerBorderColor);
		canvas.fillRect(0, 0, width, height);
		canvas.setColor(lit ? focusedInnerBorderColor : innerBorderColor);
		canvas.fillRect(borderWidth, borderWidth, width - 2 * borderWidth, height - 2 * borderWidth);

		if (lit)
		{
			canvas.setColor(focusedBackgroundColor);
			canvas.fillRect(2 * borderWidth, 2 * borderWidth, width - 4 * borderWidth, height - 4 * borderWidth);
		}

		innerLeft = borderWidth + paddingX;
		caretOffset = font.substringWidth(s, 0, caret);
		int top = (height - font.getHeight()) / 2;

		canvas.setColor(lit ? focusedTextColor : textColor);
		canvas.drawString(s, innerLeft, top);

		if (highlighted || (cursorVisible && caret > 0))
		{
			int from = highlighted ? 0 : caret - 1;
			int to = highlighted ? s.length() : caret;
			int markX = innerLeft + font.substringWidth(s, 0, from);

			canvas.setColor(focusedInnerBorderColor);
			canvas.fillRect(markX, top, font.substringWidth(s, from, to - from), font.getHeight());
			canvas.setColor(cursorColor);
			canvas.drawString(s.substring(from, to), markX, top);
		}
		else if (editing)
			canvas.drawLine(innerLeft + caretOffset, top, innerLeft + caretOffset, top + font.getHeight() - 1);

		return true;
	}

	/**
	 * Used: digits while there is room, the clear keys, left and right while the caret can move.
	 */
	public boolean keyPressed(int _keyCode, int _gameAction)
	{
		if (_keyCode >= '0' && _keyCode <= '9')
		{
			if (text.length() >= maxLength)
				return true;

			text.insert(caret++, (char)_keyCode);
		}
		else if (_keyCode == -8 || _keyCode == '#')
		{
			if (caret > 0)
				text.deleteCharAt(--caret);
		}
		else if (_gameAction == Canvas.LEFT && caret > 0)
			--caret;
		else if (_gameAction == Canvas.RIGHT && caret < text.length())
			++caret;
		else
			return true;

		editing = true;
		invalidate();
		return false;
	}

	/**
	 * The press has done the work; a release changes nothing and is passed on.
	 */
	public boolean keyReleased(int _keyCode, int _gameAction)
	{
		return true;
	}

	/**
	 * Types at the caret, or replaces the open letter while the cursor is shown, and tells the
	 * input listener.
	 */
	public void typeChar(char _c)
	{
		if (cursorVisible && caret > 0)
			text.setCharAt(caret - 1, _c);
		else if (text.length() < maxLength)
			text.insert(caret++, _c);

		editing = true;

		if (inputListener != null)
			inputListener.typeChar(_c);
	}

	/**
	 * The typed text is final; the input listener is told.
	 */
	public void finish()
	{
		if (inputListener != null)
			inputListener.hideInput();
	}

	/**
	 * @return true while the text is marked as a whole (setHighlighted), so that the next typed
	 *         letter starts a new text
	 */
	public boolean isHighlighted()
	{
		return highlighted;
	}

	/**
	 * The field takes no pointer input; these pass it on.
	 */
	public boolean pressAt(int _x, int _y)
	{
		return true;
	}

	public boolean releaseAt(int _x, int _y)
	{
		return true;
	}

	public boolean dragAt(int _x, int _y)
	{
		return true;
	}

	/**
	 * The caret goes to the end and the mark is cleared.
	 */
	public void setText(String _text)
	{
		text.setLength(0);
		text.append(_text);
		caret = text.length();
		highlighted = false;
	}

	public String getText()
	{
		return text.toString();
	}

	/**
	 * @return the field's own buffer, which always holds the current text
	 */
	public StringBuffer getBuffer()
	{
		return text;
	}

	public void setCaretAtStart(boolean _atStart)
	{
		caret = _atStart ? 0 : text.length();
	}

	public void setMaxLength(int _length)
	{
		maxLength = _length;
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public void setInputListener(InputListener _listener)
	{
		inputListener = _listener;
	}

	public void setActive(boolean _active)
	{
		active = _active;
		invalidate();
	}

	public void setFocused(boolean _focused)
	{
		focused = _focused;
		invalidate();
	}

	public void setEditing(boolean _editing)
	{
		editing = _editing;
		invalidate();
	}

	public void setHighlighted(boolean _highlighted)
	{
		highlighted = _highlighted;
	}

	public void setCursorVisible(boolean _visible)
	{
		cursorVisible = _visible;
	}

	/**
	 * With line spacing on, the height follows the font: the line height times the spacing, plus
	 * padding and border above and below.
	 */
	private void measure()
	{
		if (useLineSpacing)
			height = (int)(canvas.getFont().getHeight() * lineSpacing) + 2 * (paddingY + borderWidth);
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

	public Font getFont()
	{
		return canvas.getFont();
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

	public int getPadding()
	{
		return paddingX;
	}

	public void setBorderWidth(int _width)
	{
		borderWidth = _width;
		measure();
	}

	public int getBorderWidth()
	{
		return borderWidth;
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

	public void setFocusedOuterBorderColor(int _color)
	{
		focusedOuterBorderColor = _color;
	}

	public void setFocusedInnerBorderColor(int _color)
	{
		focusedInnerBorderColor = _color;
	}

	public void setFocusedBackgroundColor(int _color)
	{
		focusedBackgroundColor = _color;
	}

	public void setFocusedTextColor(int _color)
	{
		focusedTextColor = _color;
	}

	public void setCursorColor(int _color)
	{
		cursorColor = _color;
	}
}
