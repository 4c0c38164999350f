/*
 * A panel of buttons that is also the input listener for a TextBox2. When unfocused it paints as
 * its superclass does. setFocused stretches it over the parent's whole area, and it then paints a
 * rounded box holding the current set's labels just below the text box caret, with the selected
 * label highlighted. The normal bounds are kept apart from the current ones so that unfocusing can
 * restore them, and getWidth and getHeight report the normal size. Typed chars and hiding go to
 * the text box, and commit goes to the listener.
 */
package com.torvibex.GDI;

final public class ButtonBar extends Element implements InputListener
{
	/**
	 * boxHeight and boxWidth are recomputed on each focused, active paint; boxX and boxY are
	 * recomputed only when an input is set.
	 */
	private int boxX = 10, boxY = 10, boxHeight = 10, boxWidth = 10;
	/**
	 * Bounds used while unfocused; setFocused restores them, and layoutButtons may replace
	 * normalHeight.
	 */
	private int normalX, normalY, normalWidth, normalHeight;
	private int verticalPadding = 2, horizontalPadding = 4;
	private TextBox2 input;

	private InputListener listener;

	private final Flag focusFlag = new Flag();
	/**
	 * Paint-side copy of focusFlag, and also the monitor that setFocused writes under, so a paint
	 * pass sees a single value throughout.
	 */
	private final Flag focusLock = new Flag();

	private final DirtyRect boxRect = new DirtyRect(0, 0, 0, 0);

	public ButtonBar(Container _parent, int _x, int _y, int _w, int _h)
	{
		super(_parent, _x, _y, _w, _h);

		normalX = _x;
		normalY = _y;
		normalWidth = _w;
		normalHeight = _h;
	}

	/**
	 * Splits the area into a three-by-three grid. For example, width 240 with marginX 6 and
	 * columnGap 2 gives (240 - 12 - 4) / 3 = 74 per button.
	 */
	final protected void layoutButtons()
	{
		buttonWidth = (width - marginX * 2 - columnGap * 2) / 3;

		// In relative mode the button height follows the font and the normal height grows to fit
		// three rows; otherwise the fixed normal height is divided into three rows.
		if (relativeSize)
		{
			buttonHeight = (int)(canvas.getFont().getHeight() * relativeScale);
			normalHeight = buttonHeight * 3 + rowGap * 2 + marginY * 2;
		}
		else
			buttonHeight = (normalHeight - rowGap * 2 - marginY * 2) / 3;
	}

	public final boolean paintContent()
	{
		// Copy the shared state under its lock so the rest of the paint works from one snapshot.
		synchronized (sharedState)
		{
			renderState.active = sharedState.active;
			renderState.selectedIndex = sharedState.selectedIndex;
			renderState.setIndex = sharedState.setIndex;
		}

		synchronized (focusLock)
		{
			focusLock.value = focusFlag.value;
		}

		// Unfocused, so draw as the plain element does.
		if (!focusLock.value)
			return super.paintContent();

		// Focused but inactive: return true without drawing the box.
		if (!renderState.active)
			return true;

		// Place the box under the caret: at the caret's x inside the text box, one row gap below
		// the text box's bottom edge.
		if (input != null)
		{
			boxX = input.x + input.innerLeft + input.caretOffset;
			boxY = input.y + input.height + rowGap;
		}

		final int set = renderState.setIndex;
		boxHeight = canvas.getFont().getHeight() + verticalPadding * 2;
		boxWidth = setWidths[set] + horizontalPadding * 2;

		// Pull the box back inside the right edge; for example, width 240, boxX 200 and boxWidth
		// 60 give boxX 179.
		if (boxX + boxWidth > width)
			boxX = width - boxWidth - 1;

		boxRect.set(boxX, boxY, boxWidth + boxX, boxHeight + boxY);

		// A box outside the dirty area is not drawn, and false is returned.
		if (!dirtyRect.intersects(boxRect))
			return false;

		canvas.setColor(backgroundColor);
		canvas.fillRoundRect(boxX, boxY, boxWidth, boxHeight, cornerRadius, cornerRadius);
		canvas.setColor(borderColor);
		// The border is one pixel smaller so it stays within the filled area.
		canvas.drawRoundRect(boxX, boxY, boxWidth - 1, boxHeight - 1, cornerRadius, cornerRadius);

		// Centre the row of labels inside the padding, both across and down.
		int x = boxX + (boxWidth - setWidths[set]) / 2;
		int y = boxY + (boxHeight - canvas.getFont().getHeight()) / 2;

		for (int i = 0; i < setLabels[set].length; ++i)
		{
			if (renderState.selectedIndex == i)
			{
				canvas.setColor(highlightFill);
				canvas.fillRoundRect(x - highlightInset,
									 y - highlightInset,
									 labelWidths[set][i] + highlightInset * 2,
									 canvas.getFont().getHeight() + highlightInset * 2,
									 highlightRadius, highlightRadius);

				canvas.setColor(highlightBorder);
				canvas.drawRoundRect(x - highlightInset,
									 y - highlightInset,
									 labelWidths[set][i] + highlightInset * 2 - 1,
									 canvas.getFont().getHeight() + highlightInset * 2 - 1,
									 highlightRadius, highlightRadius);

				canvas.setColor(selectedTextColor);
			}
			else
				canvas.setColor(textColor);

			canvas.drawString(setLabels[set][i], x, y);
			// Move past this label's width plus the gap to where the next label starts.
			x += labelWidths[set][i] + labelGap;
		}

		return true;
	}

	public final void typeChar(char _c)
	{
		if (input == null)
			return;

		// Typing replaces highlighted text instead of appending to it.
		if (input.isHighlighted())
			input.setText("");

		input.typeChar(_c);
		input.setCursorVisible(true);
		input.invalidate();
	}

	public final void hideInput()
	{
		if (input == null)
			return;

		input.setCursorVisible(false);
		input.invalidate();
		input.finish();
	}

	public final void commit()
	{
		if (listener != null)
			listener.commit();
	}

	public final void setFocused(boolean _focused)
	{
		synchronized (focusLock)
		{
			focusFlag.value = _focused;

			// Focused covers the parent's full area; unfocused returns to the saved normal bounds.
			if (_focused)
			{
				x = 0;
				y = 0;
				width = parent.width;
				height = parent.height;
			}
			else
			{
				x = normalX;
				y = normalY;
				width = normalWidth;
				height = normalHeight;
			}
		}

		// Invalidated after the lock is released, covering the bounds just set.
		invalidate();
	}

	public final void setInput(TextBox2 _input)
	{
		input = _input;
		bindListener(this);
	}

	public final void setVerticalPadding(int _padding)
	{
		verticalPadding = _padding;
	}

	public final void setHorizontalPadding(int _padding)
	{
		horizontalPadding = _padding;
	}

	/**
	 * The grid is hit-tested at its normal place, also while focused.
	 */
	public final boolean pressAt(int _x, int _y)
	{
		// The point is shifted by the focus offset, so it passes unchanged while x and y equal the
		// normal position; if the grid refuses the press, the text box never sees it.
		if (!super.pressAt(_x + x - normalX, _y + y - normalY))
			return false;

		if (input == null)
			return true;

		return input.pressAt(_x, _y);
	}

	public final boolean releaseAt(int _x, int _y)
	{
		// Unlike pressAt, coordinates are passed on without the focus offset.
		if (!super.releaseAt(_x, _y))
			return false;

		if (input == null)
			return true;

		return input.releaseAt(_x, _y);
	}

	public final boolean dragAt(int _x, int _y)
	{
		if (!super.dragAt(_x, _y))
			return false;

		if (input == null)
			return true;

		return input.dragAt(_x, _y);
	}

	public final void setBounds(int _left, int _top, int _width, int _height)
	{
		// Bounds set here become the normal bounds that unfocusing restores.
		super.setBounds(_left, _top, _width, _height);

		normalX = _left;
		normalY = _top;
		normalWidth = _width;
		normalHeight = _height;
	}

	public final int getWidth()
	{
		// Returns the normal width, even while focused over the whole parent.
		return normalWidth;
	}

	public final int getHeight()
	{
		return normalHeight;
	}

	public final void setListener(InputListener _listener)
	{
		listener = _listener;
	}
}
