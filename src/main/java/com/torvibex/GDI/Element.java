package com.torvibex.GDI;

import java.util.Vector;

/**
 * The key filter under ButtonBar: a three-by-three grid of the phone keys 1 to 9, each with its
 * set of letters. A key types the first letter of its set; pressed again within a second it types
 * the next one in place of it (multi-tap). Another key or the pause fixes the letter. The set made
 * of the sign » commits instead of typing.
 */
public abstract class Element extends Widget
{
	private static final char COMMIT = '\u00bb';
	private static final int TAP_DELAY = 1000;

	/**
	 * The tap in progress: whether one is open, the key's set and the letter within it.
	 */
	static final class TapState
	{
		boolean active;
		int setIndex, selectedIndex;
	}

	/** Written by the keys and the timer; renderState is the copy one paint pass draws from. */
	protected final TapState sharedState = new TapState(), renderState = new TapState();

	/** The letters of each set, their widths, and the width of a set's row in the popup. */
	protected String[][] setLabels;
	protected int[][] labelWidths;
	protected int[] setWidths;
	private String[] keyNames;

	protected int buttonWidth, buttonHeight;
	/** Left and right margin, gap between columns, top and bottom margin, gap between rows. */
	protected int marginX, columnGap, marginY, rowGap;
	/** In relative mode the button height is the font height times relativeScale. */
	protected boolean relativeSize;
	protected double relativeScale = 1;
	private int innerBorderWidth, outerBorderWidth;

	protected int backgroundColor = 0xFFFFFF, borderColor = 0x808080;
	protected int textColor = 0x000000, selectedTextColor = 0xFFFFFF;
	private int buttonColor = 0xC0C0C0, buttonPressedColor = 0x808080, pressedTextColor = 0xFFFFFF;
	protected int highlightFill = 0x0000FF, highlightBorder = 0x0000FF;
	protected int highlightInset = 1, highlightRadius = 4, cornerRadius = 6, labelGap = 2;

	private InputListener target;
	private int tapCount;
	private int pressedKey = -1;

	public Element(Container _parent, int _x, int _y, int _w, int _h)
	{
		super(_parent, _x, _y, _w, _h);
	}

	/**
	 * Works out buttonWidth and buttonHeight from the bounds, margins and font.
	 */
	protected abstract void layoutButtons();

	/**
	 * Shows the popup of the open tap while focused; the grid is back when unfocused.
	 */
	public abstract void setFocused(boolean _focused);

	public void bindListener(InputListener _listener)
	{
		target = _listener;
	}

	/**
	 * @param _alphabet the sets of keys 1, 2, ... separated by '|', e.g. "»|abc|def"
	 */
	public void setLayout(String _alphabet)
	{
		Vector sets = new Vector();
		int start = 0, end;

		while ((end = _alphabet.indexOf('|', start)) >= 0)
		{
			sets.addElement(_alphabet.substring(start, end));
			start = end + 1;
		}
		sets.addElement(_alphabet.substring(start));

		setLabels = new String[sets.size()][];
		keyNames = new String[sets.size()];

		for (int i = 0; i < setLabels.length; ++i)
		{
			String set = (String)sets.elementAt(i);
			setLabels[i] = new String[set.length()];

			for (int j = 0; j < set.length(); ++j)
				setLabels[i][j] = set.substring(j, j + 1);

			keyNames[i] = (i + 1) + " " + set;
		}

		measureLabels();
		invalidate();
	}

	private void measureLabels()
	{
		if (setLabels == null)
			return;

		Font font = canvas.getFont();
		labelWidths = new int[setLabels.length][];
		setWidths = new int[setLabels.length];

		for (int i = 0; i < setLabels.length; ++i)
		{
			labelWidths[i] = new int[setLabels[i].length];

			for (int j = 0; j < setLabels[i].length; ++j)
			{
				labelWidths[i][j] = font.stringWidth(setLabels[i][j]);
				setWidths[i] += labelWidths[i][j] + (j > 0 ? labelGap : 0);
			}
		}
	}

	/**
	 * Draws the grid: each button gets an outer border, an inner border in the background colour
	 * and its fill; the key held down is drawn pressed.
	 */
	public boolean paintContent()
	{
		if (setLabels == null)
			return true;

		layoutButtons();

		Font font = canvas.getFont();
		int inset = outerBorderWidth + innerBorderWidth;

		canvas.setColor(backgroundColor);
		canvas.fillRect(0, 0, width, height);

		for (int i = 0; i < setLabels.length; ++i)
		{
			int bx = marginX + (i % 3) * (buttonWidth + columnGap);
			int by = marginY + (i / 3) * (buttonHeight + rowGap);

			canvas.setColor(borderColor);
			canvas.fillRect(bx, by, buttonWidth, buttonHeight);
			canvas.setColor(backgroundColor);
			canvas.fillRect(bx + outerBorderWidth, by + outerBorderWidth, buttonWidth - 2 * outerBorderWidth, buttonHeight - 2 * outerBorderWidth);
			canvas.setColor(i == pressedKey ? buttonPressedColor : buttonColor);
			canvas.fillRect(bx + inset, by + inset, buttonWidth - 2 * inset, buttonHeight - 2 * inset);

			canvas.setColor(i == pressedKey ? pressedTextColor : textColor);
			canvas.drawString(keyNames[i], bx + (buttonWidth - font.stringWidth(keyNames[i])) / 2, by + (buttonHeight - font.getHeight()) / 2);
		}

		return true;
	}

	private boolean isKey(int _keyCode)
	{
		return setLabels != null && _keyCode > '0' && _keyCode - '1' < setLabels.length;
	}

	/**
	 * The digit keys of the layout type a letter (or commit) and are used; other keys are passed on.
	 */
	public boolean keyPressed(int _keyCode, int _gameAction)
	{
		if (!isKey(_keyCode))
			return true;

		int set = _keyCode - '1';
		boolean ended;
		char c;
		int tap;

		synchronized (sharedState)
		{
			boolean again = sharedState.active && sharedState.setIndex == set;
			ended = sharedState.active && !again;

			sharedState.selectedIndex = again ? (sharedState.selectedIndex + 1) % setLabels[set].length : 0;
			sharedState.setIndex = set;
			c = setLabels[set][sharedState.selectedIndex].charAt(0);
			sharedState.active = c != COMMIT;
			tap = ++tapCount;
		}

		pressedKey = set;

		if (ended)
			target.hideInput();

		if (c == COMMIT)
		{
			setFocused(false);
			target.commit();
		}
		else
		{
			setFocused(true);
			target.typeChar(c);
			endLater(tap);
		}

		invalidate();
		return false;
	}

	public boolean keyRepeated(int _keyCode, int _gameAction)
	{
		return !isKey(_keyCode);
	}

	public boolean keyReleased(int _keyCode, int _gameAction)
	{
		if (!isKey(_keyCode))
			return true;

		pressedKey = -1;
		invalidate();
		return false;
	}

	/**
	 * After the pause the tap ends on the user interface thread, unless another tap came first.
	 */
	private void endLater(final int _tap)
	{
		final Runnable end = new Runnable()
		{
			public void run()
			{
				synchronized (sharedState)
				{
					if (!sharedState.active || _tap != tapCount)
						return;

					sharedState.active = false;
				}

				target.hideInput();
				setFocused(false);
			}
		};

		new Thread()
		{
			public void run()
			{
				try
				{
					sleep(TAP_DELAY);
				}
				catch (InterruptedException e)
				{
				}

				postRunnable(end);
			}
		}.start();
	}

	/**
	 * A press on a grid button acts as its key; elsewhere it is passed on.
	 */
	public boolean pressAt(int _x, int _y)
	{
		if (setLabels == null || _x < marginX || _y < marginY)
			return true;

		int column = (_x - marginX) / (buttonWidth + columnGap);
		int key = (_y - marginY) / (buttonHeight + rowGap) * 3 + column;

		if (column > 2 || key >= setLabels.length)
			return true;

		return keyPressed('1' + key, 0);
	}

	public boolean releaseAt(int _x, int _y)
	{
		if (pressedKey < 0)
			return true;

		return keyReleased('1' + pressedKey, 0);
	}

	public boolean dragAt(int _x, int _y)
	{
		return true;
	}

	public void setFont(Font _font)
	{
		canvas.setFont(_font);
		measureLabels();
		layoutButtons();
	}

	public void setUseLineSpacing(boolean _relative)
	{
		relativeSize = _relative;
		layoutButtons();
	}

	public void setLineSpacing(double _scale)
	{
		relativeScale = _scale;
		layoutButtons();
	}

	public void setInnerBorderWidth(int _width)
	{
		innerBorderWidth = _width;
	}

	public void setOuterBorderWidth(int _width)
	{
		outerBorderWidth = _width;
	}

	public void setMarginX(int _margin)
	{
		marginX = _margin;
		layoutButtons();
	}

	public void setMarginY(int _margin)
	{
		marginY = _margin;
		layoutButtons();
	}

	public void setColumnGap(int _gap)
	{
		columnGap = _gap;
		layoutButtons();
	}

	public void setRowGap(int _gap)
	{
		rowGap = _gap;
		layoutButtons();
	}

	public void setButtonColor(int _color)
	{
		buttonColor = _color;
	}

	public void setButtonPressedColor(int _color)
	{
		buttonPressedColor = _color;
	}

	/**
	 * The fill and border of the letter chosen in the popup.
	 */
	public void setButtonSelectedColor(int _color)
	{
		highlightFill = _color;
		highlightBorder = _color;
	}

	public void setBorderColor(int _color)
	{
		borderColor = _color;
	}

	public void setBackgroundColor(int _color)
	{
		backgroundColor = _color;
	}

	public void setTextColor(int _color)
	{
		textColor = _color;
	}

	public void setSelectedTextColor(int _color)
	{
		selectedTextColor = _color;
	}

	public void setPressedTextColor(int _color)
	{
		pressedTextColor = _color;
	}
}
