package com.torvibex.GDI;

/**
 * A screen-sized widget that is shown while it has the focus.
 */
public class Window extends Widget
{
	/** The size of the screen the window lies on. */
	public int screenWidth, screenHeight;
	public boolean focused;

	public Window(Container _parent)
	{
		super(_parent);

		screenWidth = width;
		screenHeight = height;
	}

	protected void onFocusChanged(boolean _focused)
	{
		focused = _focused;
		setVisible(_focused);
	}
}
